/*
 * Builds the self, up and related links for a filesystem collection, either under the
 * storage-system controller or, for catalog requests, under the catalog controller.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXCatalogController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FilesystemsResourceLinks extends EMCVNXBaseResourceLinks {

	private static final String FILESYSTEM = "filesystem";
	
	public FilesystemsResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	/**
	 * Adds the site link first, then points self at {base}/{emcvnxId}/filesystem and up at
	 * {base}/{emcvnxId}.
	 */
	public void buildLinks(String siteId, String siteName, String emcvnxId) {
		super.setSiteLink(siteId, siteName);
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		setSelf(controllerLink.slash(emcvnxId)
				.slash(FILESYSTEM).withSelfRel());
		setUp(controllerLink.slash(emcvnxId).withRel("up"));
	}

	/**
	 * used for catalog
	 */
	public void buildCatalogLinks(String emcvnxId, String requestParams) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXCatalogController.class);
		// requestParams is appended as the last path segment, so self becomes
		// {catalog}/{emcvnxId}/filesystem/{requestParams}. Up and related both get
		// {catalog}/{emcvnxId}/{requestParams}.
		setSelf(controllerLink.slash(emcvnxId).slash(FILESYSTEM).slash(requestParams).withSelfRel());
		setUp(controllerLink.slash(emcvnxId).slash(requestParams).withRel("up"));
		setEmcvnx(controllerLink.slash(emcvnxId).slash(requestParams).withRel("related"));
	}
}
