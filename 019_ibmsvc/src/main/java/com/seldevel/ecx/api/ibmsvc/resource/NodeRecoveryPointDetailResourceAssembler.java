/*
 * Turns one provider recovery point into a detail resource whose self link sits under the storage
 * system and whose up link, where there is one, leads back to the owning object's recovery point
 * list.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRecoveryPoint;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NodeRecoveryPointDetailResourceAssembler {

	/**
	 * The id comes from the primary key, and self is {ibmSvcId}/recoverypoint/{id}. An up link
	 * ({objectType}/{objectId}/recoverypoint) is added only when objectId is not null.
	 */
	public NodeRecoveryPointDetailResource toResource(String ibmSvcId, String objectType, String objectId,
			IBMSVCRecoveryPoint recoveryPoint) {
		NodeRecoveryPointDetailResource resource = new NodeRecoveryPointDetailResource(recoveryPoint);
		resource.setId(recoveryPoint.getPrimaryKey());
		ControllerLinkBuilder ibmSvcIdLink = ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class).slash(ibmSvcId);
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(ibmSvcIdLink.slash("recoverypoint").slash(resource.getId()).withSelfRel());
		// With ibmSvcId "1", objectType "volume" and objectId "12", up is
		// 1/volume/12/recoverypoint. No up link is set when objectType is itself "recoverypoint",
		// because the point is then reached directly rather than through an object.
		if (objectId != null && !"recoverypoint".equals(objectType)) {
			links.setUp(ibmSvcIdLink.slash(objectType).slash(objectId).slash("recoverypoint").withRel("up"));
		}
		resource.setLinks(links);
		return resource;
	}
}
