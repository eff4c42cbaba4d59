package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import org.springframework.stereotype.Component;

@Component
public class HypervisorNetworkResourceAssembler {

	/**
	 * Live network: it is turned into a DTO with the client's hypervisor and server, and gets live
	 * links scoped to the host.
	 */
	public HypervisorNetworkResource toResource(HypervisorClient client, String hostId, String hostUser,
			HypervisorPathBuilder pathBuilder, HypervisorNetwork network) {
		HypervisorNetworkDTO catalogNet = HypervisorNetworkDTO.from(network, client.getHypervisor(), client.getServer(),
				pathBuilder);
		return toResource(client.getHypervisor().getId(), hostId, hostUser, catalogNet, null, false);
	}

	public HypervisorNetworkResource toResource(String hypervisorId, String hostId, HypervisorNetworkDTO network,
			String fromParam, boolean isVersion) {
		return toResource(hypervisorId, hostId, null, network, fromParam, isVersion);
	}

	/**
	 * isLatest is accepted for the associated-object queries; a network version's links are the same
	 * either way.
	 */
	public HypervisorNetworkResource toResource(String hypervisorId, String hostId, HypervisorNetworkDTO network,
			String fromParam, boolean isVersion, boolean isLatest) {
		return toResource(hypervisorId, hostId, null, network, fromParam, isVersion);
	}

	/**
	 * A null fromParam gives live links; with fromParam, version links when isVersion is set (the
	 * network needs a session id then), else catalog links.
	 */
	private HypervisorNetworkResource toResource(String hypervisorId, String hostId, String hostUser,
			HypervisorNetworkDTO network, String fromParam, boolean isVersion) {
		HypervisorNetworkResource res = new HypervisorNetworkResource();
		res.setNetwork(network);
		HypervisorNetworkResourceLinks links = new HypervisorNetworkResourceLinks();
		if (fromParam != null) {
			if (isVersion) {
				links.buildVersionLinks(hypervisorId, network.getPrimaryKey(), network.getSessionId().toString(), fromParam);
			} else {
				links.buildCatalogLinks(hypervisorId, network.getPrimaryKey(), hostId, fromParam);
			}
		} else {
			links.buildLinks(hypervisorId, network.getPrimaryKey(), hostId, hostUser);
		}
		res.setLinks(links);
		return res;
	}
}
