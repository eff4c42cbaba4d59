/*
 * Builds the HATEOAS links of the volume group collection of one IBM SVC system, with every link
 * rooted at the base path of IBMSVCController.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volumegroup;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumeGroupsResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String VOLUMEGROUP = "volumegroup";

	/**
	 * Only hands the id to the base class; no self or up link exists until buildLinks is called,
	 * as VolumeGroupsResourceAssembler does right after construction.
	 */
	public VolumeGroupsResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/volumegroup, and up is the {ibmSvcId} system resource.
	 */
	void buildLinks(String ibmSvcId) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(VOLUMEGROUP).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).withRel("up"));
	}
}
