/*
 * Adapts DatacenterClient to CacheClient, so a Cache can fetch datacenters one by one or all at
 * once.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client.DatacenterClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Datacenter;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import java.util.List;

public class DatacenterCacheClient implements CacheClient<Datacenter> {
	private final DatacenterClient client;

	public DatacenterCacheClient(Connection connection) {
		client = new DatacenterClient(connection);
	}

	@Override
	public Datacenter get(String id) {
		return client.getDatacenter(id);
	}

	@Override
	public List<Datacenter> get() {
		return client.getDatacenters();
	}

	@Override
	public String type() {
		// MapCache stores the fetched list under this string, so it must differ from every other
		// client's type.
		return "Datacenter";
	}

	@Override
	public String key(Datacenter obj) {
		// Matched against the id given to MapCache.get.
		return obj.getId();
	}
}
