/*
 * Builds the paged network list response in two ways: from live networks read through a client, or
 * from catalog DTOs. Each path hands every element to the single-network assembler and then
 * prefixes the query's sort properties. It next builds the collection's self link and lets
 * ResourceUtility assemble the page. Finally the result is wrapped so the elements serialize under
 * "networks". The sort prefixing changes the caller's BaseQueryOptions in place, so each options
 * object should pass through here only once.
 */
package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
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
import org.springframework.stereotype.Component;

/**
 * Builds the network collection response, either from live networks or from catalog DTOs.
 */
@Component
public class HypervisorNetworksResourceAssembler {
	/**
	 * Builds each element resource, including its links.
	 */
	@Autowired
	private HypervisorNetworkResourceAssembler hypervisorNetworkResourceAssembler;

	/**
	 * Live path: each network is turned into a DTO using the client's hypervisor and server.
	 */
	public HypervisorNetworksResource toResource(HypervisorClient client, String hypervisorId, String hostId, String hostUser,
			HypervisorPathBuilder pathBuilder, Collection<HypervisorNetwork> networks, BaseQueryOptions queryOptions) {
		// One resource per network, in the collection's iteration order; an empty collection gives
		// an empty list.
		List<HypervisorNetworkResource> resources = new ArrayList<>();
		for (HypervisorNetwork network : networks) {
			// This overload passes no fromParam, so each element gets live links scoped to hostId,
			// with hostUser added to self when both are present.
			resources.add(hypervisorNetworkResourceAssembler.toResource(client, hostId, hostUser, pathBuilder, network));
		}
		// Done after the elements are built and before the options reach buildCollectionResource.
		// For example, a sort on "name" becomes "network.name".
		prefixSorters(queryOptions);
		HypervisorNetworksResourceLinks links = new HypervisorNetworksResourceLinks();
		// hostUser plays no part in the collection's own self link.
		links.buildLinks(hypervisorId, hostId);
		CollectionResource<HypervisorNetworkResource> cRes = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, HypervisorController.class);
		return new HypervisorNetworksResource(cRes);
	}

	/**
	 * Catalog path: each element and the collection's self link get the query's parameters appended.
	 */
	public HypervisorNetworksResource toResource(String hypervisorId, String hostId, Collection<HypervisorNetworkDTO> networks,
			BaseQueryOptions queryOptions) {
		List<HypervisorNetworkResource> resources = new ArrayList<>();
		for (HypervisorNetworkDTO network : networks) {
			// isVersion is false and fromParam comes from the query, so each element gets catalog
			// links, not version links.
			resources.add(hypervisorNetworkResourceAssembler.toResource(hypervisorId, hostId, network,
					HypervisorHelper.getFromParam(queryOptions), false));
		}
		prefixSorters(queryOptions);
		HypervisorNetworksResourceLinks links = new HypervisorNetworksResourceLinks();
		// The collection's self link ends with the non-pagination parameters string. This differs
		// from the fromParam given to each element.
		links.buildCatalogLinks(hypervisorId, hostId, queryOptions.getNonPaginationParamsStr());
		CollectionResource<HypervisorNetworkResource> cRes = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, HypervisorController.class);
		return new HypervisorNetworksResource(cRes);
	}

	// Prefixes each sort property with "network.", as the other collection assemblers do for their
	// element's nested field.
	private static void prefixSorters(BaseQueryOptions queryOptions) {
		// With no sorters nothing is changed.
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter s : sorters.getSorters()) {
				// Changes the Sorter object itself; running this a second time on the same options
				// would give "network.network.name".
				s.setProperty("network." + s.getProperty());
			}
		}
	}
}
