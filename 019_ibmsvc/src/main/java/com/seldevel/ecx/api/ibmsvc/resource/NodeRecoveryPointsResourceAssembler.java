/*
 * Builds the recovery point list of one object. Each point is turned into a detail resource by the
 * injected detail assembler, which receives the same ibmSvcId, objectType and objectId, so each
 * item's up link points back at this list. The items are then paged with the query options into a
 * collection carrying the list's own links.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRecoveryPoint;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NodeRecoveryPointsResourceAssembler {

	/**
	 * This assembler delegates to it for each point, so a change to item ids or item links is made
	 * there.
	 */
	@Autowired
	private NodeRecoveryPointDetailResourceAssembler nodeRecoveryPointDetailResourceAssembler;

	/**
	 * The recovery points of one object: self is {ibmSvcId}/{objectType}/{objectId}/recoverypoint,
	 * up the object.
	 */
	public NodeRecoveryPointsResource toResource(String ibmSvcId, String objectType, String objectId,
			IBMSVCRecoveryPoint[] recoveryPoints, BaseQueryOptions queryOptions) {
		List<NodeRecoveryPointDetailResource> resources = new ArrayList<NodeRecoveryPointDetailResource>();
		// Order follows the input array, before any paging by queryOptions.
		for (IBMSVCRecoveryPoint recoveryPoint : recoveryPoints) {
			resources.add(nodeRecoveryPointDetailResourceAssembler.toResource(ibmSvcId, objectType, objectId, recoveryPoint));
		}
		// The object link is built once and reused as the up link and as the base of self.
		ControllerLinkBuilder objectLink = ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class).slash(ibmSvcId)
				.slash(objectType).slash(objectId);
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(objectLink.slash("recoverypoint").withSelfRel());
		links.setUp(objectLink.withRel("up"));
		NodeRecoveryPointsResource resource = new NodeRecoveryPointsResource();
		// The links are handed only to the collection resource, which receives them as its self
		// and up links.
		resource.setRecoverypoints(ResourceUtility.buildCollectionResource(resources, links, queryOptions, IBMSVCCatalogController.class));
		return resource;
	}
}
