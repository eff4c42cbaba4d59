/*
 * Fetches the device's network list with one GET on the network path and returns the entries
 * unwrapped from the NetworksV1 response.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Network;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.NetworkClient;

import java.util.List;

import org.springframework.http.HttpMethod;

/**
 * Implements the NetworkClient functionality to get network information from a storage device. 
 */
public class NetworkClientV1 implements NetworkClient {

	private final Connection connection;

	public NetworkClientV1(Connection connection) {
		this.connection = connection;
	}

	@Override
	public List<? extends Network> getNetworks() {
		String path = new PathBuilder().network().toString();
		NetworksV1 networks = connection.call(path).execute(HttpMethod.GET, NetworksV1.class);

		// Returns null, not an empty list, when the response or its networks field is absent, so
		// callers must check for null before iterating. The total count is not passed on.
		if (networks != null && networks.getNetworks() != null) {
			return networks.getNetworks();
		}
		return null;
	}

}
