/*
 * Holds the HATEOAS links for a single CIFS share. buildLinks sets the self, up and site links,
 * and buildExtLinks adds optional related links to the share's filesystem and snapshot. Both use
 * the controllerLink builder inherited from the base class.
 */
package com.seldevel.ecx.api.emcvnx.resource.cifsShare;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class CifsShareResourceLinks extends EMCVNXBaseResourceLinks {
	
	private Link filesystem;
	private Link snapshot;
	
	public CifsShareResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}
	
	public Link getFilesystem() {return this.filesystem;}
	public Link getSnapshot() {return this.snapshot;}
	
	/**
	 * fsId here receives the share's primary key, giving .../{emcvnxId}/cifsshare/{fsId}; up drops
	 * that last segment.
	 */
	public void buildLinks(String siteId, String siteName, String emcvnxId, String fsId) {
		Link self  = controllerLink.slash(emcvnxId).slash("cifsshare").slash(fsId).withSelfRel();
		Link up  = controllerLink.slash(emcvnxId).slash("cifsshare").withRel("up");
		this.setSelf(self);
		this.setUp(up);
		this.setSiteLink(siteId, siteName);
	}

	/**
	 * Each related link stays null when its id is null, so its getter returns null.
	 */
	public void buildExtLinks(String emcvnxId, String fsId, String snapId) {
		if (fsId != null) {
			this.filesystem  = controllerLink.slash(emcvnxId).slash("filesystem").slash(fsId).withRel("related");
		}
		if (snapId != null) {
			this.snapshot  = controllerLink.slash(emcvnxId).slash("snapshot").slash(snapId).withRel("related");
		}
	}
	
}
