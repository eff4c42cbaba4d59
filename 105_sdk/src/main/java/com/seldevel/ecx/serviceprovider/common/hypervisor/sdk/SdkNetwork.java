/*
 * Wraps a provider Network resource as a HypervisorNetwork owned by one management server. Its key
 * is derived from the server key, its name is the provider network id, and its hosts and
 * datacenter are resolved through the server, so it holds no connection of its own.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDatacenterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SdkNetwork extends SdkPathObject implements HypervisorNetwork {
	/**
	 * The owning server; it is also this object's parent, which is how getServer and getConnection
	 * resolve.
	 */
	private final SdkManagementServer server;
	private final Network network;

	public SdkNetwork(SdkManagementServer server, Network network) {
		// The key joins the server key, ".NETWORK", the hypervisor type, a dot and the raw network
		// id; for server key "s1", type "t" and id "n1" it is "s1.NETWORKt.n1". The network id is
		// also used as the name.
		super(server.getKey() + "." + "NETWORK" + server.getHypervisorType() + "."
				+ network.getNetwork_id(), network.getNetwork_id(), server.getHypervisorType());
		this.server = server;
		this.network = network;
	}

	@Override
	public HypervisorManagementServer getManagementServer() {
		return this.server;
	}

	/**
	 * Same single host view as the server's getHosts, built fresh on each call.
	 */
	public Collection<HypervisorHost> getHosts() {
		List<HypervisorHost> hosts = new ArrayList<>(1);
		hosts.add(new SdkHost(this.server));
		return hosts;
	}

	@Override
	SdkObject getParent() {
		return server;
	}

	/**
	 * The network's zone id is used as the datacenter key, so the list has exactly one entry, the
	 * key of the datacenter the server returns. Failures, including ones the server already
	 * converted, are rethrown as HypervisorDatacenterGetException.
	 */
	public Collection<String> getDatacenterIds() {
		try {
			List<String> datacenterIds = new ArrayList<>(1);
			HypervisorVirtualDatacenter dc = this.server.getDatacenter(network.getZone_id());
			datacenterIds.add(dc.getKey());
			return datacenterIds;
		} catch (Exception e) {
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorDatacenterGetException.class);
		}
	}
}
