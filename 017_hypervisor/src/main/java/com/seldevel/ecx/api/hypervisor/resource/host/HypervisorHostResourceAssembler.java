/*
 * Turns a hypervisor host into a single-host API resource. A raw host is first converted to a
 * catalog DTO using the client's hypervisor and server. The DTO is then wrapped and given one of
 * three link sets, chosen by whether a from parameter is given and whether the resource is a
 * version.
 */
package com.seldevel.ecx.api.hypervisor.resource.host;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import org.springframework.stereotype.Component;

@Component
public class HypervisorHostResourceAssembler {
	/**
	 * Live-host path: it passes a null fromParam, so the resource always gets the plain links
	 * keyed by the client's hypervisor id.
	 */
	public HypervisorHostResource toResource(HypervisorClient client, HypervisorPathBuilder pathBuilder,
			HypervisorHost host) {
		HypervisorHostDTO catalogHost = HypervisorHostDTO.from(host, client.getHypervisor(),
				client.getServer(), pathBuilder);
		return toResource(client.getHypervisor().getId(), catalogHost, null, false);
	}

	public HypervisorHostResource toResource(final String hypervisorId, final HypervisorHostDTO host,
			final String fromParam, final boolean isVersion) {
		HypervisorHostResource res = new HypervisorHostResource();
		res.setHost(host);

		HypervisorHostResourceLinks links = new HypervisorHostResourceLinks();
		if (fromParam != null) {
			// The version branch calls toString on the DTO's session id, so that id must be
			// non-null when isVersion is true and fromParam is set.
			if (isVersion) {
				links.buildVersionLinks(hypervisorId, host.getPrimaryKey(), host.getSessionId().toString(),
						fromParam);
			}
			else {
				links.buildCatalogLinks(hypervisorId, host.getPrimaryKey(), fromParam);
			}
		}
		else {
			// isVersion is ignored when fromParam is null.
			links.buildLinks(hypervisorId, host.getPrimaryKey());
		}
		res.setLinks(links);
		return res;
	}
}
