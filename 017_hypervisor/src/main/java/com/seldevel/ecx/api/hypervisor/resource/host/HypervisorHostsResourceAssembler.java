/*
 * Builds the paged hosts collection resource in two ways. One takes live hosts fetched through a
 * hypervisor client and keeps those the caller may READ; the other takes catalog DTOs without a
 * permission check. Each element is made by the single-host assembler. Both paths then prefix the
 * sort properties with "host." and hand the list, collection links and query options to
 * ResourceUtility.
 */
package com.seldevel.ecx.api.hypervisor.resource.host;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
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
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class HypervisorHostsResourceAssembler {
	@Autowired
	private Authorize authorize;
	@Autowired
	private HypervisorHostResourceAssembler hypervisorHostResourceAssembler;

	public HypervisorHostsResource toResource(HypervisorClient client, HypervisorPathBuilder pathBuilder,
			String hypervisorId, Collection<HypervisorHost> hosts, BaseQueryOptions queryOptions) {
		List<HypervisorHostResource> resources = new ArrayList<HypervisorHostResource>();

		for (HypervisorHost host : hosts) {
			HypervisorHostDTO catalogHost = HypervisorHostDTO.from(host, client.getHypervisor(),
					client.getServer(), pathBuilder);
			// The resource is built before the permission check, and hosts without READ on their
			// RBAC path never reach the list.
			HypervisorHostResource resource = hypervisorHostResourceAssembler.toResource(hypervisorId, catalogHost, null, false);

			if (authorize.hasPermission(catalogHost.getRbacPath(), Permission.READ)) {
				resources.add(resource);
			}
		}

		//Fix properties name for Sorters
		Sorters sorters = queryOptions.getSorters();
		// The sort properties are rewritten in place on the caller's query options, so a sort on
		// name becomes host.name, matching the host field that holds each DTO in
		// HypervisorHostResource.
		if (sorters != null) {
			for(Sorter sorter: sorters.getSorters()) {
				sorter.setProperty("host." + sorter.getProperty());
			}
		}

		// Build Links
		HypervisorHostsResourceLinks links = new HypervisorHostsResourceLinks();
		links.buildLinks(hypervisorId);

		// The full filtered list goes to ResourceUtility together with the query options, which
		// carry the paging settings.
		CollectionResource<HypervisorHostResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				HypervisorController.class);
		return new HypervisorHostsResource(cRes);
	}

	/**
	 * Catalog and search variant. A null hypervisorId means the hosts come from a search, so each
	 * element falls back to its DTO's own management server id, and the self link points at the
	 * catalog search endpoint.
	 */
	public HypervisorHostsResource toResource(final String hypervisorId, final Collection<HypervisorHostDTO> hosts,
			final BaseQueryOptions queryOptions) {
		List<HypervisorHostResource> resources = new ArrayList<HypervisorHostResource>();

		for (HypervisorHostDTO host : hosts) {
			// isVersion is always false here, so elements get catalog links when getFromParam
			// returns non-null and plain live links when it returns null.
			HypervisorHostResource resource = hypervisorHostResourceAssembler.toResource(hypervisorId != null ? hypervisorId : host.getHypervisorManagementServerID(),
					host, HypervisorHelper.getFromParam(queryOptions), false);
			resources.add(resource);
		}

		//Fix properties name for Sorters
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for(Sorter sorter: sorters.getSorters()) {
				sorter.setProperty("host." + sorter.getProperty());
			}
		}

		// Build Links
		HypervisorHostsResourceLinks links = new HypervisorHostsResourceLinks();
		if (hypervisorId != null) {
			// The collection self link carries the non-pagination parameters, while the elements
			// carry the from parameter.
			links.buildCatalogLinks(hypervisorId, queryOptions.getNonPaginationParamsStr());
		}
		else {
			// Coming from search
			WebMvcLinkBuilder linkBuilder = linkTo(HypervisorCatalogController.class);
			// The search self link is rooted at HypervisorCatalogController, not at
			// HypervisorController.
			Link selfLink =  linkBuilder.slash("search").slash(queryOptions.getNonPaginationParamsStr()).withSelfRel();
			links.setSelf(selfLink);
		}

		CollectionResource<HypervisorHostResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				HypervisorController.class);
		return new HypervisorHostsResource(cRes);
	}
}
