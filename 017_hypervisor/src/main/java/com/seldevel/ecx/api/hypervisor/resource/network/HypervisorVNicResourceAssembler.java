package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;

import org.springframework.stereotype.Component;

@Component
public class HypervisorVNicResourceAssembler {

	/**
	 * A null fromParam gives live links; with fromParam, version links when isVersion is set
	 * (the vNIC needs a session id then), else catalog links.
	 */
	public HypervisorVNicResource toResource(final String hypervisorId, final String vmId, final HypervisorVirtualNicDTO vnic,
			final String fromParam, final boolean isVersion) {
		HypervisorVNicResource res = new HypervisorVNicResource();
		res.setVnic(vnic);

		HypervisorVNicResourceLinks links = new HypervisorVNicResourceLinks();
		if (fromParam != null) {
			if (isVersion) {
				links.buildVersionLinks(hypervisorId, vnic.getPrimaryKey(), vnic.getSessionId().toString(), fromParam);
			} else {
				links.buildCatalogLinks(hypervisorId, vmId, vnic.getNetworkId(), vnic.getPrimaryKey(), fromParam);
			}
		} else {
			links.buildLinks(hypervisorId, vmId, vnic.getPrimaryKey());
		}
		res.setLinks(links);
		return res;
	}
}
