/*
 * Adapts an SDK datacenter record to the hypervisor datacenter interface, named by the record's
 * name. Creating or looking up folders and moving files throw XSBException. To list networks, it
 * queries the management server's cache with a NetworkZoneCacheClient for the datacenter's zone,
 * then wraps each Network in an SdkNetwork.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorNetworkGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.cache.NetworkZoneCacheClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Datacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.Network;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SdkDatacenter extends SdkPathObject implements HypervisorVirtualDatacenter {

	private final SdkManagementServer server;

	private final Datacenter dc;

	public SdkDatacenter(SdkManagementServer server, Datacenter dc) {
		// The key is server key, ".DC", type, "." and datacenter id, with no separator after DC;
		// for server key "s1", type "T" and id "7" it is "s1.DCT.7".
		super(server.getKey() + "." + "DC" + server.getHypervisorType() + "."
				+ dc.getId(), dc.getName(), server.getHypervisorType());
		this.server = server;
		this.dc = dc;
	}

	@Override
	public HypervisorManagementServer getManagementServer() {
		return server;
	}

	@Override
	public HypervisorFolder createVmFolder(String path) {
		throw new XSBException("Not supported");
	}

	@Override
	public HypervisorFolder getVmFolder(String path) {
		throw new XSBException("Not supported");
	}

	@Override
	public void moveFile(HypervisorVolume volume, String sourcePath, String destPath, Boolean force) {
		throw new XSBException("Not supported");
	}

	@Override
	SdkObject getParent() {
		return server;
	}

	@Override
	public Collection<HypervisorNetwork> getNetworks() {
		try {
			// The client carries this object's connection and the datacenter's zone id, and the
			// server's cache is queried with it.
			NetworkZoneCacheClient client = new NetworkZoneCacheClient(getConnection(), dc.getZone_id());
			List<Network> liveNetworks = getServer().cache().get(client);
			// The list is sized to the cached list, with one SdkNetwork per Network.
			Collection<HypervisorNetwork> hypervisorNetworks = new ArrayList<HypervisorNetwork>(liveNetworks.size());
			for (Network nw : liveNetworks) {
				hypervisorNetworks.add(new SdkNetwork(getServer(), nw));
			}
			return hypervisorNetworks;
		} catch (Exception e) {
			// Any failure is converted here, cache errors included. REST not-found, forbidden and
			// connection errors get their own types; anything else becomes a
			// HypervisorNetworkGetException.
			throw SdkExceptionHandler.getHypervisorException(this, e, HypervisorNetworkGetException.class);
		}
	}

}
