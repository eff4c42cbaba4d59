package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Network;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.List;

/**
 * type() adds the zone id to "Network", so in a MapCache each zone's list and the unfiltered
 * network list have entries of their own.
 */
public class NetworkZoneCacheClient extends NetworkCacheClient {
	private final String zoneId;
	
	public NetworkZoneCacheClient(Connection connection, String zoneId) {
		super(connection);
		this.zoneId = zoneId;
	}
	
	@Override
	public List<Network> get() {
		return client().getNetworksByZone(zoneId);
	}

	@Override
	public String type() {
		return super.type() + "." + zoneId;
	}
}
