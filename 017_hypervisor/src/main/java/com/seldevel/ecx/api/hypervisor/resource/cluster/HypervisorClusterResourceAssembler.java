/*
 * Turns a cluster, either a catalog DTO or a live hypervisor cluster, into a
 * HypervisorClusterResource with its links. The live overload first converts the cluster to a DTO
 * and then takes the same path as the catalog one.
 */
package com.seldevel.ecx.api.hypervisor.resource.cluster;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import org.springframework.stereotype.Component;

@Component
public class HypervisorClusterResourceAssembler {

	public HypervisorClusterResourceAssembler() {
	}

	public HypervisorClusterResource toResource(String hypervisorId,
			HypervisorClusterDTO cluster, String fromParam) {

		HypervisorClusterResource resource = new HypervisorClusterResource();

		// add wrapped property
		resource.setCluster(cluster);

		String id = cluster.getPrimaryKey();

		// Build the links
		HypervisorClusterResourceLinks links = new HypervisorClusterResourceLinks();
		// A non-null fromParam selects the catalog-style links, which carry it in every URL and
		// add host, network, volume and VM links. Null gives the live links from buildLinks.
		if (fromParam != null)
			links.buildCatalogLinks(hypervisorId, id, fromParam);
		else
			links.buildLinks(hypervisorId, id);
		resource.setLinks(links);

		return resource;
	}

	public HypervisorClusterResource toResource(HypervisorClient client,
			HypervisorPathBuilder pathBuilder, HypervisorCluster cluster) {
		HypervisorClusterDTO catalogCluster = HypervisorClusterDTO.from(
				cluster, client.getHypervisor(), client.getServer(),
				pathBuilder);
		// Passing null forces the live link set, keyed by the client's hypervisor id.
		return toResource(client.getHypervisor().getId(), catalogCluster, null);
	}
}
