/*
 * Builds the links for the NFS share list of one EMCVNX: a site link, self at
 * .../<emcvnxId>/nfsshare, and up at .../<emcvnxId>.
 */
package com.seldevel.ecx.api.emcvnx.resource.nfsShare;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NfsSharesResourceLinks extends EMCVNXBaseResourceLinks {

	public NfsSharesResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	public void buildLinks(String siteId, String siteName, String emcvnxId) {
		super.setSiteLink(siteId, siteName);
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		this.setSelf(controllerLink.slash(emcvnxId).slash("nfsshare").withSelfRel());
		// Up points to the EMCVNX entry itself, one level above the share list.
		this.setUp(controllerLink.slash(emcvnxId).withRel("up"));
	}

}
