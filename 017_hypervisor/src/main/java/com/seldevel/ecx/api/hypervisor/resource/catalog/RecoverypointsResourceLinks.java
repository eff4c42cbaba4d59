/*
 * Self and up links for the recovery point list of one object; unlike the protection point list, a
 * null object type gets no special handling.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class RecoverypointsResourceLinks extends HypervisorCatalogBaseResourceLinks {
	
	public RecoverypointsResourceLinks(String hypervisorId, String fromParam) {
		super(hypervisorId, fromParam);
	}

	void buildLinks(String hyperId, String objId, String objType, String from) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervisorCatalogController.class);
		// Self ends in recoverypoint/from, and up drops recoverypoint to point at the object
		// itself.
		Link self = controllerLink.slash(hyperId).slash(objType).slash(objId).slash("recoverypoint").slash(from).withSelfRel();
		Link up = controllerLink.slash(hyperId).slash(objType).slash(objId).slash(from).withRel("up");
		setSelf(self);
		setUp(up);
	}

}
