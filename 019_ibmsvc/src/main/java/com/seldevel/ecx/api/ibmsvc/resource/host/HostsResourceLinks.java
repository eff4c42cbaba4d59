/*
 * Builds the links of one server's host collection under IBMSVCController's path. Unlike the
 * per-host links, it sets no site link.
 */
package com.seldevel.ecx.api.ibmsvc.resource.host;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostsResourceLinks extends IBMSVCBaseResourceLinks {

	/**
	 * Same segment as in HostResourceLinks, so this collection's self path equals each host's up
	 * path.
	 */
	private static final String HOST = "host";

	public HostsResourceLinks(String ibmSvcId) {
		super(ibmSvcId);
	}

	/**
	 * Self is {ibmSvcId}/host, and up is the {ibmSvcId} system resource.
	 */
	void buildLinks(String ibmSvcId) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCController.class);
		setSelf(controllerLink.slash(ibmSvcId).slash(HOST).withSelfRel());
		setUp(controllerLink.slash(ibmSvcId).withRel("up"));
	}
}
