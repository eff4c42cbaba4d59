/*
 * Builds the links of the host collection: self at {emcvnxId}/host, up at {emcvnxId}, plus the
 * site link.
 */
package com.seldevel.ecx.api.emcvnx.resource.host;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class HostsResourceLinks extends EMCVNXBaseResourceLinks {	
	private static final String HOST = "host";

	public HostsResourceLinks(final String emcvnxId) {
		super(emcvnxId);
	}

	public void buildLinks(final String siteId, final String siteName, final String emcvnxId) {
		super.setSiteLink(siteId, siteName);
		// This local builder shadows the inherited controllerLink, so both links below are rooted
		// at EMCVNXController's mapping.
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		setSelf((controllerLink.slash(emcvnxId).slash(HOST)).withSelfRel());
		setUp((controllerLink.slash(emcvnxId)).withRel("up"));
	}
}
