/*
 * Links for a single protection point: the inherited hypervisor link, then self, up, a related
 * version link and an optional related recovery point link. All are rooted at the catalog
 * controller and end in the from segment.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ProtectionPointResourceLinks extends HypervisorCatalogBaseResourceLinks {

	Link version;
	
	Link recoverypoint;

	public ProtectionPointResourceLinks(String hypervisorId, String fromParam) {
		super(hypervisorId, fromParam);
	}

	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}
	
	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	/**
	 * Package-private and called by the assembler right after construction, since the constructor
	 * sets only the hypervisor link.
	 */
	void buildLinks(String hyperId, String versionId, String objectType, String objectId, String copyId, String recveryPointId, String from){

		WebMvcLinkBuilder base = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		// Self is base/hyperId/objectType/objectId/protectionpoint/copyId/from, and up drops
		// copyId to point at the protection point list.
		Link self = base.slash(hyperId).slash(objectType).slash(objectId).slash("protectionpoint").slash(copyId).slash(from).withSelfRel();
		Link up = base.slash(hyperId).slash(objectType).slash(objectId).slash("protectionpoint").slash(from).withRel("up");
		version = base.slash(hyperId).slash("version").slash(versionId).slash(from).withRel("related"); 
		// Without a recovery point id the recoverypoint link is left unset.
		if(recveryPointId != null) {
			 recoverypoint = base.slash(hyperId).slash("recoverypoint").slash(recveryPointId).slash(from).withRel("related");
		}
		setSelf(self);
		setUp(up);
	}

}
