/*
 * Fetches networks over a Connection: the whole paged list, the paged list for one zone, or a
 * single network by id.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Network;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Networks;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;

import java.util.List;

import org.springframework.http.HttpMethod;

public class NetworkClient {
	private final Connection connection;
	
	public NetworkClient(Connection connection) {
		this.connection = connection;
	}
	
	public List<Network> getNetworks() {
		// Path: hypervisor, session id, network, with the default page size.
		final String path = new HypervisorPathBuilder(connection.getSessionId())
				.network()
				.pageSize(Pageable.DEFAULT_PAGE_SIZE)
				.toString();

		List<Networks> networksList = connection
				.call(path)
				.executePageableWaitForTask(HttpMethod.GET, Networks.class);
	
		List<Network> networks = Pageable.collateLists(networksList);
		return networks;
	}

	public List<Network> getNetworksByZone(String zoneId) {
		// The zone filter is appended after network, e.g. zone z1 gives hypervisor, session id,
		// network, zone, z1.
		final String path = new HypervisorPathBuilder(connection.getSessionId())
				.network()
				.datacenter(zoneId, true)
				.pageSize(Pageable.DEFAULT_PAGE_SIZE)
				.toString();
		
		// Each page comes back as a Networks object; collateLists turns them into one Network
		// list.
		List<Networks> networksList = connection
				.call(path)
				.executePageableWaitForTask(HttpMethod.GET, Networks.class);
		
		List<Network> networks = Pageable.collateLists(networksList);
		return networks;
	}
	
	public Network getNetwork(String networkId) {
		// network(String) returns Object, so toString() is the only call made on it here.
		final String path = new HypervisorPathBuilder(connection.getSessionId())
			.network(networkId)
			.toString();
		
		Network network = connection
			.call(path)
			.executeWaitForTask(HttpMethod.GET, Network.class);
		
		return network;
	}
}
