/*
 * Builds the self, up and site links for the NAS server list of one array.
 */
package com.seldevel.ecx.api.emcvnx.resource.nasServer;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NasServersResourceLinks extends EMCVNXBaseResourceLinks {
	private static final String NAS_SERVER = "nasserver";

	public NasServersResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	public void buildLinks(String siteId, String siteName, String emcvnxId) {
		super.setSiteLink(siteId, siteName);
		// A local builder for EMCVNXController is used, so self ends in /{emcvnxId}/nasserver and
		// up ends in /{emcvnxId}.
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		setSelf(controllerLink.slash(emcvnxId).slash(NAS_SERVER).withSelfRel());
		setUp(controllerLink.slash(emcvnxId).withRel("up"));
	}

}
