package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Network;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.List;

/**
 * Inherits type() "Network", so in a MapCache the zone list and the unfiltered network list share
 * one entry.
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
}
