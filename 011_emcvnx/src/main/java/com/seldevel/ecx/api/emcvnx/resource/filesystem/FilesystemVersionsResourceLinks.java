/*
 * Builds the self, up and array links for a filesystem's version list, each ending with the
 * request parameters.
 */
package com.seldevel.ecx.api.emcvnx.resource.filesystem;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FilesystemVersionsResourceLinks extends EMCVNXBaseResourceLinks {
	
	private static final String FILESYSTEM = "filesystem";
	private static final String VERSION = "version";
			
	public FilesystemVersionsResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	void buildLinks(String emcvnxId, String fsId, String requestParams) {
		// A local builder for EMCVNXController; every link below starts from it.
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		
		// Self is <array>/filesystem/<fsId>/version/<params>; up drops the version segment and
		// points back at the filesystem.
		Link self = controllerLink.slash(emcvnxId).slash(FILESYSTEM).slash(fsId).slash(VERSION).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).slash(FILESYSTEM).slash(fsId).slash(requestParams).withRel("up");
		Link emcvnxLink = controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");
		
		this.setSelf(self);
		this.setUp(up);
		this.setEmcvnx(emcvnxLink);
	}
}
