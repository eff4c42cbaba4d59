/*
 * Builds the self, up and site links of the host container collection for one VNX.
 */
package com.seldevel.ecx.api.emcvnx.resource.hostContainer;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostContainersResourceLinks extends EMCVNXBaseResourceLinks {

	private static final String HOST_CONTAINER = "hostcontainer";

	public HostContainersResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	public void buildLinks(String siteId, String siteName, String emcvnxId) {
		super.setSiteLink(siteId, siteName);
 		// The builder is made here from EMCVNXController, so self ends in emcvnxId/hostcontainer
 		// and up stops at emcvnxId.
 		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
 	 	setSelf(controllerLink.slash(emcvnxId).slash(HOST_CONTAINER).withSelfRel());
 	 	setUp(controllerLink.slash(emcvnxId).withRel("up"));
	}
	
}
