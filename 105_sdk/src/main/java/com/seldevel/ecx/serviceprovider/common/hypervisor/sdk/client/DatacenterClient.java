/*
 * Fetches datacenters over a Connection, either the whole paged list or one by id, building each
 * path from the session id.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Datacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Datacenters;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;

import java.util.List;

import org.springframework.http.HttpMethod;

public class DatacenterClient {
	private final Connection connection;
	
	public DatacenterClient(Connection connection) {
		this.connection = connection;
	}
	
	public List<Datacenter> getDatacenters() {
		final String path = new HypervisorPathBuilder(connection.getSessionId())
				.datacenter(true)
				.pageSize(Pageable.DEFAULT_PAGE_SIZE)
				.toString();
		
		// One Datacenters object per page; Pageable.collateLists turns them into a single
		// Datacenter list.
		List<Datacenters> dcsList = connection
				.call(path)
				.executePageableWaitForTask(HttpMethod.GET, Datacenters.class);
		List<Datacenter> dcs = Pageable.collateLists(dcsList);
		return dcs;
	}
	
	public Datacenter getDatacenter(String dcId) {
		final String path = new HypervisorPathBuilder(connection.getSessionId())
				.datacenter(dcId, true)
				.toString();
		
		Datacenter dc = connection
			.call(path)
			.executeWaitForTask(HttpMethod.GET, Datacenter.class);
		
		return dc;
	}
}
