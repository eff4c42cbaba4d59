/*
 * Builds links for the portal list. Self is base/{emcvnxId}/iscsiportal, and up is
 * base/{emcvnxId}, one level above the list.
 */
package com.seldevel.ecx.api.emcvnx.resource.iscsi;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class IscsiPortalsResourceLinks extends EMCVNXBaseResourceLinks {

	private static final String ISCSIPORTAL = "iscsiportal";

	public IscsiPortalsResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	public void buildLinks(String emcvnxId) {
		ControllerLinkBuilder builder = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		Link selfLink = builder.slash(emcvnxId).slash(ISCSIPORTAL).withSelfRel();
		Link upLink = 	builder.slash(emcvnxId).withRel("up");

		setSelf(selfLink);
		setUp(upLink);
	}

}
