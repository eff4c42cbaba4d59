/*
 * Adapts NetworkClient to CacheClient, keying networks by getNetwork_id, and exposes the
 * NetworkClient so subclasses can fetch other lists.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.NetworkClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Network;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.List;

public class NetworkCacheClient implements CacheClient<Network> {
	private final NetworkClient client;
	
	public NetworkCacheClient(Connection connection) {
		client = new NetworkClient(connection);
	}

	@Override
	public Network get(String id) {
		return client.getNetwork(id);
	}

	@Override
	public List<Network> get() {
		return client.getNetworks();
	}
	
	@Override
	public String type() {
		// Also the prefix that NetworkZoneCacheClient extends with the zone id.
		return "Network";
	}

	@Override
	public String key(Network obj) {
		return obj.getNetwork_id();
	}

	/**
	 * Lets NetworkZoneCacheClient call getNetworksByZone on the same connection.
	 */
	public NetworkClient client() {
		return client;
	}
}
