/*
 * Assembles the site collection response for one version. The from parameter is derived once from
 * the query options and shared by every site. Each site is converted by the single-site assembler
 * in input order. Collection-level links are then built, and ResourceUtility wraps the items,
 * links and query options into the collection resource.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopySite;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersionCopySitesResourceAssembler {
	
	@Autowired
	private VersionCopySiteResourceAssembler versionCopySiteResourceAssembler;
	
	public VersionCopySitesResource toResource(List<VersionCopySite> copySites, String hypervisorId, String versionId, BaseQueryOptions queryOptions) {
		// Computed once so that every item and the collection links use the same value.
		String fromParam = HypervisorHelper.getFromParam(queryOptions);
		List<VersionCopySiteResource> resources = new ArrayList<>();
		for (VersionCopySite versionCopySite : copySites) {
			resources.add(versionCopySiteResourceAssembler.toResource(versionCopySite, hypervisorId, versionId, fromParam));
		}
		// Collection links come from the hypervisor and version ids, not from any item, so they
		// are built even when copySites is empty.
		VersionCopySitesResourceLinks links = new VersionCopySitesResourceLinks(hypervisorId, fromParam);
		links.buildLinks(hypervisorId, versionId, fromParam);
		
		VersionCopySitesResource resource = new VersionCopySitesResource();
		resource.setVersionCopySites(ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorCatalogController.class));
						
		return resource;
	}

}
