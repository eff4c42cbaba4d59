/*
 * Builds the self and up links for the list of a server's MDisks. MDisksResourceAssembler creates
 * it with the server id and calls buildLinks with that same id before page links are added; unlike
 * the single-MDisk links, no site link is set.
 */
package com.seldevel.ecx.api.ibmsvc.resource.mdisk;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class MDisksResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String MDISK = "mdisk";

	public MDisksResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/mdisk, and up is the {ibmSvcId} system resource.
	 */
	void buildLinks(String ibmSvcId) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(MDISK).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).withRel("up"));
	}
}
