/*
 * Builds the hypermedia links for a LUN collection under the EMCVNXLunController mapping: a self
 * link ending in /lun plus an up link, and a catalog variant that adds request parameters as a
 * path segment.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXLunController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class LunsResourceLinks extends EMCVNXBaseResourceLinks {

	private static final String LUN = "lun";

	public LunsResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	/**
	 * Self resolves to <controller base>/{emcvnxId}/lun and up to <controller base>/{emcvnxId},
	 * one level above it.
	 */
	void buildLinks(String emcvnxId) {
		Link self;
		final Link up;

		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXLunController.class);

		self = controllerLink.slash(emcvnxId).slash(LUN).withSelfRel();
		up = controllerLink.slash(emcvnxId).withRel("up");

		setSelf(self);
		setUp(up);
	}

	/**
	 * requestParams is appended as one more path segment; up and related get the same href,
	 * <base>/{emcvnxId}/{requestParams}, and differ only in rel.
	 */
	void buildCatalogLinks(String emcvnxId, String requestParams) {
		Link self, up, emcvnx;

		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXLunController.class);

		self = controllerLink.slash(emcvnxId).slash(LUN).slash(requestParams).withSelfRel();
		up = controllerLink.slash(emcvnxId).slash(requestParams).withRel("up");
		emcvnx = controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setEmcvnx(emcvnx);
	}

}
