/*
 * Builds the protection point list response. It reads the from segment from the query options
 * once, converts each VersionCopy through the single-item assembler, builds the list links and
 * wraps everything in a collection resource tied to the catalog controller.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProtectionPointsResourceAssembler {

	@Autowired
	private ProtectionPointResourceAssembler protectionPointResourceAssembler;
	
	public ProtectionPointsResource toResource(String hyperId, List<VersionCopy> versioncopies, String objectType, String objectId, BaseQueryOptions queryOptions) {
		// Read once and shared by every item and by the list links, so all the links end in the
		// same segment.
		String from = HypervisorHelper.getFromParam(queryOptions);
		List<ProtectionPointResource> resourceList = new ArrayList<ProtectionPointResource>();
		// Items keep the input order; with an empty list the list links are still built and passed
		// on.
		for(VersionCopy versioncopy: versioncopies){
			resourceList.add( protectionPointResourceAssembler.toResource(hyperId, versioncopy, objectType, objectId, from) );
		}
		ProtectionPointsResourceLinks linksProtPointsVersionCopy = new ProtectionPointsResourceLinks(hyperId, from);
		linksProtPointsVersionCopy.buildLinks(hyperId, objectType, objectId, from);
		ProtectionPointsResource returnValue = new ProtectionPointsResource();
		// Paging and other query options are handed to the collection builder together with the
		// list links.
		returnValue.setProtectionPoints(ResourceUtility.buildCollectionResource(resourceList, linksProtPointsVersionCopy, queryOptions, HypervisorCatalogController.class));
		return returnValue;
	}

}
