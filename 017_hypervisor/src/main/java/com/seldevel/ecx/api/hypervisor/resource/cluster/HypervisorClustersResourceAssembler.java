/*
 * Builds paged cluster collections from two sources: live clusters read through a hypervisor
 * client, and catalog cluster DTOs that may span all hypervisors.
 * HypervisorClusterResourceAssembler builds each element. The sort properties in the query options
 * are then rewritten to point inside the cluster. Finally ResourceUtility combines elements, links
 * and query options into a collection that HypervisorClustersResource exposes as clusters.
 */
package com.seldevel.ecx.api.hypervisor.resource.cluster;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class HypervisorClustersResourceAssembler {

	@Autowired
	private Authorize authorize;

	@Autowired
	private HypervisorClusterResourceAssembler hypervisorClusterResourceAssembler;

	/**
	 * Live path: every cluster is converted and given live links, and only those whose RBAC path
	 * grants READ are kept. The collection therefore holds only the permitted clusters.
	 */
	public HypervisorClustersResource toResource(HypervisorClient client,
			HypervisorPathBuilder pathBuilder, String hypervisorId,
			Collection<HypervisorCluster> clusters, BaseQueryOptions queryOptions) {

		List<HypervisorClusterResource> resources = new ArrayList<HypervisorClusterResource>();

		for (HypervisorCluster cluster : clusters) {
			HypervisorClusterDTO catalogCluster = HypervisorClusterDTO.from(
					cluster, client.getHypervisor(), client.getServer(),
					pathBuilder);
			HypervisorClusterResource resource = hypervisorClusterResourceAssembler
					.toResource(hypervisorId, catalogCluster, null);

			if (authorize.hasPermission(catalogCluster.getRbacPath(),
					Permission.READ)) {
				resources.add(resource);
			}
		}

		/**
		 * Prefix cluster.xxx to sort property. E.g. sort=xxx to
		 * sort=cluster.xxx
		 */
		Sorters sorters = queryOptions.getSorters();
		// The sorters are changed in place on the caller's queryOptions. This must happen before
		// buildCollectionResource, which receives the same options object.
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()) {
				sorter.setProperty("cluster." + sorter.getProperty());
			}
		}

		// Build the links
		HypervisorClustersResourceLinks links = new HypervisorClustersResourceLinks();
		links.buildLinks(hypervisorId);

		CollectionResource<HypervisorClusterResource> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						HypervisorController.class);

		return new HypervisorClustersResource(cRes);
	}

	/**
	 * This method handles unified cluster list from all hypervisors
	 */
	public HypervisorClustersResource toResource(
			String hypervisorId, Collection<HypervisorClusterDTO> clusters, BaseQueryOptions queryOptions) {
		// Catalog path: every cluster is kept. With a null hypervisorId, each cluster builds its
		// links from its own management server id.
		List<HypervisorClusterResource> resources = new ArrayList<HypervisorClusterResource>();

		for (HypervisorClusterDTO cluster : clusters) {
			HypervisorClusterResource resource = hypervisorClusterResourceAssembler
					.toResource(hypervisorId != null ? hypervisorId : cluster.getHypervisorManagementServerID(), cluster, HypervisorHelper.getFromParam(queryOptions));
			resources.add(resource);
		}

		/**
		 * Prefix cluster.xxx to sort property. E.g. sort=xxx to
		 * sort=cluster.xxx
		 */
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()) {
				sorter.setProperty("cluster." + sorter.getProperty());
			}
		}

		// Build the links
		HypervisorClustersResourceLinks links = new HypervisorClustersResourceLinks();
		// A known hypervisor gives a catalog self link under that hypervisor. Otherwise the self
		// link points at the catalog controller's search path followed by the non-pagination
		// parameters.
		if(hypervisorId != null) {
			links.buildCatalogLinks(hypervisorId, queryOptions.getNonPaginationParamsStr());
		} else {
			WebMvcLinkBuilder builder = WebMvcLinkBuilder
					.linkTo(HypervisorCatalogController.class);
			links.setSelf(builder.slash("search").slash(queryOptions.getNonPaginationParamsStr()).withSelfRel());
		}

		CollectionResource<HypervisorClusterResource> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						HypervisorController.class);

		return new HypervisorClustersResource(cRes);
	}
}
