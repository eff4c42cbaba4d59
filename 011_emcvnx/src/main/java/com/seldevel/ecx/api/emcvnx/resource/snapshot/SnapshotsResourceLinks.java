/*
 * Builds the links for the snapshot collection of one storage system under
 * EMCVNXSnapshotController. buildLinks sets self and up. buildCatalogLinks also sets a related
 * link to the storage system and appends requestParams to each link.
 */
package com.seldevel.ecx.api.emcvnx.resource.snapshot;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXSnapshotController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class SnapshotsResourceLinks extends EMCVNXBaseResourceLinks {

	private static final String SNAPSHOT = "snapshot";

	public SnapshotsResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}


	void buildLinks(String emcvnxId) {

		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXSnapshotController.class);
		// For id "5", self is .../5/snapshot and up is the storage system path .../5.
		Link self = controllerLink.slash(emcvnxId).slash(SNAPSHOT).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).withRel("up");

		this.setSelf(self);
		this.setUp(up);
	}	

	public void buildCatalogLinks(String emcvnxId, String requestParams) {
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXSnapshotController.class);

		Link self = controllerLink.slash(emcvnxId).slash(SNAPSHOT).slash(requestParams).withSelfRel();
		// The up link and the provider link get the same URL, .../5/x for params "x", and differ
		// only in rel.
		Link up= controllerLink.slash(emcvnxId).slash(requestParams).withRel("up");
		Link emcvnx= controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");

		// Add the self, up and provider links
		this.setSelf(self);
		this.setUp(up);
		this.setEmcvnx(emcvnx);
	}

}
