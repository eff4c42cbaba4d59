/*
 * Builds the links of one server's port IP collection under IBMSVCController's path. Unlike the
 * per-port links, it sets no site link.
 */
package com.seldevel.ecx.api.ibmsvc.resource.cluster;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class PortIpsResourceLinks extends IBMSVCBaseResourceLinks {

	/**
	 * Same segment as in PortIpResourceLinks, so this collection's self path equals each port's up
	 * path.
	 */
	private static final String PORTIP = "portip";

	public PortIpsResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/portip, and up is the {ibmSvcId} system resource.
	 */
	void buildLinks(String ibmSvcId) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(PORTIP).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).withRel("up"));
	}
}
