/*
 * Links for the protection point list of one object, or of one version when no object type is
 * given.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ProtectionPointsResourceLinks extends HypervisorCatalogBaseResourceLinks {

	Link version;
	
	public ProtectionPointsResourceLinks(String hypervisorId, String fromParam) {
		super(hypervisorId, fromParam);
	}

	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}

	void buildLinks(String hyperId, String objectType, String objectId,String from) {
		WebMvcLinkBuilder base = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		Link self = null;
		Link up = null;
		// without an object type the object id names a version
		if(objectType == null) {
			// For example, a null type with objectId v1 gives the related link
			// base/hyperId/version/v1/from, and self and up then use version as the type segment.
			version = base.slash(hyperId).slash("version").slash(objectId).slash(from).withRel("related"); 
			objectType = "version";
		} 
		self = base.slash(hyperId).slash(objectType).slash(objectId).slash("protectionpoint").slash(from).withSelfRel();
		// Up points at the object itself, without the protectionpoint segment.
		up = base.slash(hyperId).slash(objectType).slash(objectId).slash(from).withRel("up");
		
		setSelf(self);
		setUp(up);
	}

}
