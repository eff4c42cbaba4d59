/*
 * Sets the collection links for a system's CIFS share list: a site link, self at
 * .../{emcvnxId}/cifsshare and up at .../{emcvnxId}. All are built from EMCVNXController through a
 * local builder that shadows the inherited one.
 */
package com.seldevel.ecx.api.emcvnx.resource.cifsShare;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class CifsSharesResourceLinks extends EMCVNXBaseResourceLinks {
	
	public CifsSharesResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}
	
	public void buildLinks(String siteId, String siteName, String emcvnxId) {
		super.setSiteLink(siteId, siteName);
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		this.setSelf(controllerLink.slash(emcvnxId).slash("cifsshare").withSelfRel());
		this.setUp(controllerLink.slash(emcvnxId).withRel("up"));
	}

}
