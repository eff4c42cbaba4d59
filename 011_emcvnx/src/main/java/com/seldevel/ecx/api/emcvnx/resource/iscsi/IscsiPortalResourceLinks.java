/*
 * Builds HATEOAS links for a single portal from the controller's base mapping. Self is
 * base/{emcvnxId}/iscsiportal/{portalId}, and up is base/{emcvnxId}/iscsiportal, the portal list.
 */
package com.seldevel.ecx.api.emcvnx.resource.iscsi;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class IscsiPortalResourceLinks extends EMCVNXBaseResourceLinks {

	private static final String ISCSIPORTAL = "iscsiportal";

	public IscsiPortalResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	public void buildLinks(String emcvnxId, String iscsiPortalId) {
		ControllerLinkBuilder builder = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		// slash returns a new builder, so the base builder stays unchanged and is reused for the
		// up link.
		Link selfLink = builder.slash(emcvnxId).slash(ISCSIPORTAL).slash(iscsiPortalId).withSelfRel();
		Link upLink = 	builder.slash(emcvnxId).slash(ISCSIPORTAL).withRel("up");

		setSelf(selfLink);
		setUp(upLink);
	}

}
