package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRecoveryPoint;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NodeRecoveryPointDetailResourceAssembler {

	
	/**
	 * The id comes from the primary key, and self is emcvnxIdLink/recoverypoint/{id}. An up link
	 * is added only when objectIdLink is non-null.
	 */
	public NodeRecoveryPointDetailResource toResource(ControllerLinkBuilder emcvnxIdLink,ControllerLinkBuilder objectIdLink,
			EMCVNXRecoveryPoint recoveryPoint,String requestParams){
		
		NodeRecoveryPointDetailResource resource = new NodeRecoveryPointDetailResource(recoveryPoint);
		resource.setId(recoveryPoint.getPrimaryKey());
		
		/* Create and build links for the resource. */
		NodeRecoveryPointDetailResourceLinks links = new NodeRecoveryPointDetailResourceLinks();
		links.buildLinks(emcvnxIdLink,objectIdLink,resource.getId(),recoveryPoint.getEmcvnxSnapshotsLink(),requestParams);
		
		/* Set created links for resource. */
		resource.setLinks(links);
		
		return resource;
	}	
	
	/**
	 * Wrapper method that has fewer parameters.
	 *
	 * Builds the emcvnxId link from the controller and passes it on
	 * without an object link or request parameters.
	 * 
	 * @param emcvnxId
	 * @param objectType
	 * @param objectId
	 * @param recoveryPoint
	 * @return
	 */
	public NodeRecoveryPointDetailResource toResource(String emcvnxId, String objectType, String objectId, EMCVNXRecoveryPoint recoveryPoint){
		
		// objectType and objectId are not used here, and the resource built has no up link.
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		ControllerLinkBuilder emcvnxIdLink = controllerLink.slash(emcvnxId);
		
		return this.toResource(emcvnxIdLink, null, recoveryPoint, null);
	}	
}
