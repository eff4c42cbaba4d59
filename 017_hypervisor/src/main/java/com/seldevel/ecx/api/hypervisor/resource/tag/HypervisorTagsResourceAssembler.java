/*
 * Turns tag data into a paged collection resource for the hypervisor API. Provider tags are first
 * converted to DTOs and kept only when the caller has READ permission. Catalog DTOs are instead
 * filtered by storage-profile rules taken from the arguments and query options. Both paths build
 * one resource per tag through the single-tag assembler and prefix every sort property with
 * "tag.". They then build a self link, pass everything to ResourceUtility.buildCollectionResource
 * and wrap the result in HypervisorTagsResource.
 */
package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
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
public class HypervisorTagsResourceAssembler {
	@Autowired
	private Authorize authorize;

	@Autowired
	private HypervisorTagResourceAssembler HypervisorTagResourceAssembler;

	public HypervisorTagsResource toResource(HypervisorClient client,
			HypervisorPathBuilder builder,String hypervisorId,
			Collection<HypervisorTag> tagCategories, BaseQueryOptions queryOptions) {

        // Passes null for both parent type and id, so the self link falls back to the
        // <hypervisorId>/tag form.
        return toResource(client, builder, hypervisorId, null, null, tagCategories, queryOptions);

    }	
    

	public HypervisorTagsResource toResource(HypervisorClient client,
											 HypervisorPathBuilder builder,String hypervisorId,
											 String parentType, String parentId,
											 Collection<HypervisorTag> tags, BaseQueryOptions queryOptions) {

		List<HypervisorTagResource> resources = new ArrayList<>();
		for (HypervisorTag tag : tags) {
			// Convert provider HypervisorTag to DTO HypervisorTagDTO
			 HypervisorTagDTO catalogTag = HypervisorTagDTO.from(tag, client.getHypervisor(),
					client.getServer(), builder);
			HypervisorTagResource resource = HypervisorTagResourceAssembler.toResource(hypervisorId, parentType, parentId, catalogTag,
					null, false);
			// The resource is built for every tag, but a tag without READ on its DTO's RBAC path
			// is left out of the list.
			if (authorize.hasPermission(catalogTag.getRbacPath(), Permission.READ)) {
				resources.add(resource);
			}
		}

		// The prefix is written into the caller's query options before buildCollectionResource
		// receives them, and it stays on that object afterwards; for example, a sort on "name"
		// becomes "tag.name".
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()) {
				sorter.setProperty("tag." + sorter.getProperty());
			}
		}

		// Construct collection resource.
	
		HypervisorTagsResourceLinks links = new HypervisorTagsResourceLinks();
		links.buildLinks(hypervisorId, parentType, parentId);

		CollectionResource<HypervisorTagResource> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						HypervisorController.class);

		
		return new HypervisorTagsResource(cRes);
	}
	public HypervisorTagsResource toResource(String hypervisorId, Collection<HypervisorTagDTO> tags, BaseQueryOptions queryOptions) {
		
        return toResource(hypervisorId, null, null, tags, queryOptions, false);
    }
	
	public HypervisorTagsResource toResource(String hypervisorId, String parentType, String parentId,
			Collection<HypervisorTagDTO> tags, BaseQueryOptions queryOptions) {
		
        return toResource(hypervisorId, parentType, parentId, tags, queryOptions, false);
    }
	/**
	 * Catalog path: it works on DTOs the caller already holds, makes no permission check and
	 * filters by storage profile instead.
	 */
	public HypervisorTagsResource toResource(String hypervisorId, String parentType, String parentId,
			Collection<HypervisorTagDTO> tags, BaseQueryOptions queryOptions, boolean noStorageProfile) {
		
		List<HypervisorTagResource> resources = new ArrayList<>();
		// When this filter value is non-null, only tags whose storage profiles contain it are
		// kept.
		String storageProfileName = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");
		for (HypervisorTagDTO tag : tags) {
			// A null hypervisorId falls back to each tag's own provider node id, and every element
			// receives the fromParam read from the query options.
			HypervisorTagResource resource = HypervisorTagResourceAssembler.toResource(
					hypervisorId != null ? hypervisorId : tag.getProviderNodeId(), parentType, parentId, tag,
					HypervisorHelper.getFromParam(queryOptions), false);
			// With noStorageProfile set, any tag that has at least one storage profile is skipped;
			// a null or empty list passes.
			if(noStorageProfile && resource.getStorageProfiles() != null && resource.getStorageProfiles().size()>0) {
				continue;
			}
			// Example: the filter "gold" keeps a tag with profiles [gold, silver] but drops one
			// with [silver] or with no list at all.
			if(storageProfileName != null && (resource.getStorageProfiles() == null || !resource.getStorageProfiles().contains(storageProfileName))) {
				continue;
			}
			resources.add(resource);

		}

		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()) {
				sorter.setProperty("tag." + sorter.getProperty());
			}
		}

		// Construct collection resource.
		HypervisorTagsResourceLinks links = new HypervisorTagsResourceLinks();
		// With a known hypervisor, the self link is the catalog form, ending with the
		// non-pagination query string as a path segment.
		if(hypervisorId != null) {

			links.buildCatalogLinks(hypervisorId, parentType, parentId, queryOptions.getNonPaginationParamsStr());

		}
		else {
			
			// With no hypervisor id, the self link points at the controller's search path followed
			// by the non-pagination parameters.
			WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
			Link self = builder.slash("search").slash(queryOptions.getNonPaginationParamsStr()).withSelfRel();
			links.setSelf(self);
			
		}

		CollectionResource<HypervisorTagResource> cRes = ResourceUtility
				.buildCollectionResource(resources, links, queryOptions,
						HypervisorController.class);

		return new HypervisorTagsResource(cRes);
	}
	
}
