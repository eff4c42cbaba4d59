/*
 * Builds the recovery point list response for one object. It derives the from segment and builds
 * the object's link once, sharing it with every item as the base of that item's up link. Each
 * recovery point is converted, then the list links and a collection resource tied to the catalog
 * controller are built.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorRecoveryPoint;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class RecoverypointsResourceAssembler {

	@Autowired
	private RecoverypointResourceAssembler recoverypointResourceAssembler;

	/**
	 * Here objectId comes before objectType, the reverse of ProtectionPointsResourceAssembler;
	 * swapping them swaps the path segments in every link.
	 */
	public RecoverypointsResource toResource(String hyperId, List<HypervisorRecoveryPoint> recoverypoints, String objectId, String objectType, BaseQueryOptions queryOptions) {
		String from = HypervisorHelper.getFromParam(queryOptions);
		List<RecoverypointResource> resourceList = new ArrayList<RecoverypointResource>();
		WebMvcLinkBuilder base = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		// Path base/hyperId/objectType/objectId, passed to each item, which appends
		// recoverypoint/from to form its up link.
		WebMvcLinkBuilder objectIdLink = base.slash(hyperId).slash(objectType).slash(objectId);
		for(HypervisorRecoveryPoint recoverypoint: recoverypoints) {
			resourceList.add( recoverypointResourceAssembler.toResource(recoverypoint, hyperId,objectIdLink, from) );
		}

		RecoverypointsResourceLinks linksRecoverypoints = new RecoverypointsResourceLinks(hyperId, from);
		linksRecoverypoints.buildLinks(hyperId, objectId, objectType, from);
		RecoverypointsResource returnValue = new RecoverypointsResource();
		returnValue.setRecoverypoints(ResourceUtility.buildCollectionResource(resourceList, linksRecoverypoints, queryOptions, HypervisorCatalogController.class));
		return returnValue;
	}

}
