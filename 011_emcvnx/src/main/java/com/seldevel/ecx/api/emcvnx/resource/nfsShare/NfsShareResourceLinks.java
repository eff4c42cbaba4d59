/*
 * Builds the hypermedia links for a single NFS share. buildLinks sets the self, up and site links,
 * and buildExtLinks adds optional related links to the share's filesystem and snapshot.
 */
package com.seldevel.ecx.api.emcvnx.resource.nfsShare;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NfsShareResourceLinks extends EMCVNXBaseResourceLinks {

	/**
	 * Each of these stays null when buildExtLinks receives a null id for it.
	 */
	private Link filesystem, snapshot;

	public NfsShareResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	/**
	 * 
	 * @return the filesystem link
	 */
	public Link getFilesystem() {
		return filesystem;
	}

	/**
	 * 
	 * @return the snapshot link
	 */
	public Link getSnapshot() {
		return snapshot;
	}

	public void buildLinks(String siteId, String siteName, String emcvnxId, String nfsShareId) {

		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
		// Example: emcvnxId "e1" and share "s9" give .../e1/nfsshare/s9 as self and
		// .../e1/nfsshare as up.
		Link self = controllerLink.slash(emcvnxId).slash("nfsshare").slash(nfsShareId)
				.withSelfRel();
		Link up = controllerLink.slash(emcvnxId).slash("nfsshare").withRel("up");
		this.setSelf(self);
		this.setUp(up);
		this.setSiteLink(siteId, siteName);
	}

	// Uses the controller link builder inherited from the base links class
	public void buildExtLinks(String emcvnxId, String filesystemId, String snapshotId) {
		if (filesystemId != null) {
			this.filesystem = controllerLink.slash(emcvnxId).slash("filesystem")
					.slash(filesystemId).withRel("related");
		}
		// The two checks are independent, so a share may carry either link, both links or neither.
		if (snapshotId != null) {
			this.snapshot = controllerLink.slash(emcvnxId).slash("snapshot")
					.slash(snapshotId).withRel("related");
		}
	}

}
