/*
 * Turns hypervisor objects into a paged, linked HypervisorContentsResource by mapping each item
 * through HypervisorContentResourceAssembler, adding a self link and handing the list to
 * ResourceUtility.buildCollectionResource. One overload maps live objects fetched through a
 * HypervisorClient. The other maps DTOs, can filter them by storage profile name and resets the
 * caller's query options first. Both overloads change the caller's BaseQueryOptions in place.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorContentsResourceAssembler {

	private static final Logger logger = LoggerFactory.getLogger(HypervisorContentsResourceAssembler.class);

	@Autowired
	private HypervisorContentResourceAssembler hypervisorContentResourceAssembler;

	/**
	 * Each content item is mapped using the client's hypervisor and server; total is passed on so
	 * that a positive value overrides the collection's own count.
	 */
	public HypervisorContentsResource toResource(HypervisorClient client, String hypervisorId, String resType, String resId, String contentType,
			Collection<HypervisorObject> contents, BaseQueryOptions queryOptions, int total) {
		List<HypervisorContentResource> resources = new ArrayList<HypervisorContentResource>();
		// an object without contents of that type (a VMware host) gives null: no contents
		for (HypervisorObject content : contents == null ? List.<HypervisorObject>of() : contents) {
			HypervisorContentResource hypervisorObjectResource = hypervisorContentResourceAssembler.toResource(hypervisorId, content, client.getHypervisor(),
					client.getServer());
			resources.add(hypervisorObjectResource);
		}
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()) {
				// Sort keys get a "content." prefix, so "name" becomes "content.name". The rename
				// happens in the caller's queryOptions, so passing the same options twice prefixes
				// them again.
				sorter.setProperty("content." + sorter.getProperty());
			}
		}
		HypervisorContentsResourceLinks links = new HypervisorContentsResourceLinks();
		// A null from parameter makes the self link end at contentType, because Spring HATEOAS
		// slash ignores null.
		links.buildLinks(hypervisorId, resType, resId, contentType, null);
		CollectionResource<HypervisorContentResource> cRes = ResourceUtility.buildCollectionResource(resources, links, null, queryOptions, HypervisorController.class);

		HypervisorContentsResource hypervisorContentsResources = new HypervisorContentsResource(cRes, total);
		return hypervisorContentsResources;
	}

	/**
	 * contents must be non-null, because the loop below reads it directly without the empty-list
	 * fallback used by the other overload.
	 */
	public HypervisorContentsResource toResource(String hypervisorId, String resType, String resId, String contentType, List<HypervisorObjectDTO> contents, BaseQueryOptions queryOptions, int total) {
		List<HypervisorContentResource> resources = new ArrayList<HypervisorContentResource>();
		
		// Page size and start index are reset to zero and the sorters are cleared on the caller's
		// options before any items are mapped.
		queryOptions.setPageSize(0);
		queryOptions.setPageStartIndex(0);
		queryOptions.setSorters(null);
		// When a storageProfileName filter is present, an item is kept only if its storage profile
		// list contains that exact name. An item with a null profile list is dropped in that case.
		String spn = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");

		for (HypervisorObjectDTO content : contents) {
			try {
				HypervisorContentResource resource = hypervisorContentResourceAssembler.toResource(hypervisorId, resId, content, HypervisorHelper.getFromParam(queryOptions));
				if(spn != null) {
					if(resource.getStorageProfiles() != null ) {
						if(resource.getStorageProfiles().contains(spn)) {
							resources.add(resource);
						}
					}
				} else {
					resources.add(resource);
				}
			} catch (MetadataPathMissingException e) {
				logger.error(e.getMessage(), e);
			}
		}
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()) {
				sorter.setProperty("content." + sorter.getProperty());
			}
		}
		HypervisorContentsResourceLinks links = new HypervisorContentsResourceLinks();
		// Unlike the other overload, the self link carries the from parameter taken from
		// queryOptions.
		links.buildLinks(hypervisorId, resType, resId, contentType, HypervisorHelper.getFromParam(queryOptions));
		CollectionResource<HypervisorContentResource> cRes = ResourceUtility.buildCollectionResource(resources, links, null, queryOptions, HypervisorController.class);

		HypervisorContentsResource hypervisorContentsResources = new HypervisorContentsResource(cRes, total);
		return hypervisorContentsResources;
	}
}
