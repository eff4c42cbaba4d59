/*
 * Builds the links for the mirror collection on one system. The self link is <ibmSvcId>/mirror and
 * the up link is <ibmSvcId>, the system itself. MirrorsResourceAssembler calls buildLinks after
 * construction and then adds the page links.
 */
package com.seldevel.ecx.api.ibmsvc.resource.mirror;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class MirrorsResourceLinks extends IBMSVCBaseResourceLinks {

	private static final String MIRROR = "mirror";

	public MirrorsResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	void buildLinks(String ibmSvcId) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		Link self = controllerLink.slash(ibmSvcId).slash(MIRROR).withSelfRel();
		Link up = controllerLink.slash(ibmSvcId).withRel("up");
		this.setSelf(self);
		this.setUp(up);

	}
}
