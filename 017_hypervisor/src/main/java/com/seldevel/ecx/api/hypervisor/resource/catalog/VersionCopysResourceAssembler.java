/*
 * Assembles version-copy collection responses on two paths that mirror
 * VersionCopyResourceAssembler. One lists the copies of a version id; the other lists copies of a
 * resource identified by type and id and carries a search filter. Each path derives the from
 * parameter once, converts every copy in input order through the single-copy assembler, builds
 * collection links for its path, and wraps everything with
 * ResourceUtility.buildCollectionResource.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersionCopysResourceAssembler {
	
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;
	
	/**
	 * Version-id path: item links and collection links both sit under
	 * hypervisor/version/{versionId}; an empty list still yields a collection with links.
	 */
	public VersionCopysResource toResource(List<VersionCopy> versioncopies, String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
		String fromParam = HypervisorHelper.getFromParam(queryOptions);
		List<VersionCopyResource> resources = new ArrayList<>();
		for (VersionCopy versioncopy : versioncopies) {
			resources.add(versionCopyResourceAssembler.toResource(versioncopy, hypervisorId, versionId, fromParam, queryOptions));
		}
		VersionCopysResourceLinks links = new VersionCopysResourceLinks(hypervisorId, fromParam);
		links.buildLinks(hypervisorId, versionId, fromParam);
		
		VersionCopysResource resource = new VersionCopysResource();
		resource.setVersionCopys(ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorCatalogController.class));

		return resource;
	}

	/**
	 * Resource path: the same searchFilter instance goes to every item. Each item conversion
	 * replaces the catalogTime filter with that copy's session id before serializing, so every
	 * source link differs only in that value.
	 */
	public VersionCopysResource toResource(List<VersionCopy> versioncopies, String hypervisorId, String resourceType, String resourceId, BaseQueryOptions queryOptions, Filters searchFilter) {
		String fromParam = HypervisorHelper.getFromParam(queryOptions);
		List<VersionCopyResource> resources = new ArrayList<>();
		for (VersionCopy versioncopy : versioncopies) {
			resources.add(versionCopyResourceAssembler.toResource(versioncopy, hypervisorId, resourceType, resourceId, fromParam, searchFilter, queryOptions));
		}
		VersionCopysResourceLinks links = new VersionCopysResourceLinks(hypervisorId, fromParam);
		// Collection links are built from the resource type and id, matching the path that the
		// item up links point to.
		links.buildCopyLinks(hypervisorId, resourceType, resourceId, fromParam);
		
		VersionCopysResource resource = new VersionCopysResource();
		resource.setVersionCopys(ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorCatalogController.class));

		return resource;
	}

}
