/*
 * Assembles the recovery points of one object into a collection resource. Each point becomes a
 * detail resource through the detail assembler, sharing the emcvnx and object links and the
 * request parameter string. Collection links are then built, and the whole is wrapped by
 * ResourceUtility.buildCollectionResource.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRecoveryPoint;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NodeRecoveryPointsResourceAssembler {

	@Autowired
	private NodeRecoveryPointDetailResourceAssembler nodeRecoveryPointDetailResourceAssembler;
	
	public NodeRecoveryPointsResource toResource(String emcvnxId, String objectType, String objectId, 
			EMCVNXRecoveryPoint [] recoveryPoints, BaseQueryOptions queryOptions){
		
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		ControllerLinkBuilder emcvnxIdLink = controllerLink.slash(emcvnxId);
		// Example: emcvnxId 7, objectType lun and objectId 5 give <controller base>/7/lun/5.
		ControllerLinkBuilder objectIdLink = emcvnxIdLink.slash(objectType).slash(objectId);
		String requestParams = EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		
		List<NodeRecoveryPointDetailResource> resources = new ArrayList<NodeRecoveryPointDetailResource>();
		// recoveryPoints must be non-null; an empty array yields an empty collection that still
		// carries its links.
		for(EMCVNXRecoveryPoint recoveryPoint : recoveryPoints){
			
			resources.add(nodeRecoveryPointDetailResourceAssembler.toResource(emcvnxIdLink, objectIdLink, recoveryPoint, requestParams));
		}
		
		/* Build the links for the collection. */
		NodeRecoveryPointsResourceLinks links = new NodeRecoveryPointsResourceLinks();
		links.buildLinks(emcvnxIdLink, objectIdLink, requestParams);
		// Sort properties are rewritten to recoveryPoint paths before queryOptions reaches
		// buildCollectionResource, and queryOptions must be non-null here.
		NodeRecoveryPointDetailResource.setSortWrapper(queryOptions.getSorters());
		NodeRecoveryPointsResource resource = new NodeRecoveryPointsResource();
		
		resource.setRecoverypoints( ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXController.class));
		return resource;
	}
}
