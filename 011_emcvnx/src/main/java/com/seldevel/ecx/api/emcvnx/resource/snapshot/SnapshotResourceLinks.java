/*
 * Builds the HATEOAS links for a single snapshot under EMCVNXSnapshotController. It always sets a
 * self link and an up link. It sets a related link to the snapshot's LUN and to its storage
 * resource only when the snapshot has one. buildLinks also sets a site link. buildCatalogLinks
 * instead appends requestParams as the last path segment of each link and adds a related link to
 * the storage system itself.
 */
package com.seldevel.ecx.api.emcvnx.resource.snapshot;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXSnapshotController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class SnapshotResourceLinks extends EMCVNXBaseResourceLinks {

	private static final String SNAPSHOT = "snapshot";
	private static final String LUN = "lun";
	private static final String STORAGERESOURCE = "storageresource";

	/**
	 * Both stay null unless the snapshot has a LUN or storage resource when links are built.
	 */
	private Link lun;
	private Link storageResource;

	public Link getLun() {
		return lun;
	}

	public void setLun(Link lun) {
		this.lun = lun;
	}

	public Link getStorageResource() {
		return storageResource;
	}
	public void setStorageResource(Link storageResource) {
		this.storageResource = storageResource;
	}

	public SnapshotResourceLinks(String emcvnxId) {
		super(emcvnxId);
	}

	void buildLinks(String emcvnxId, EMCVNXSnapshot snap, String siteTitle) {

		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXSnapshotController.class);
		// For example, id "5" and primary key "abc" give self .../5/snapshot/abc and up
		// .../5/snapshot.
		Link self = controllerLink.slash(emcvnxId).slash(SNAPSHOT).slash(snap.getPrimaryKey()).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).slash(SNAPSHOT).withRel("up");

		// set related links
		//set site links:site name, site id
		setSiteLink(snap.getSiteId(),siteTitle);

		//set Self and up
		this.setSelf(self);
		this.setUp(up);

		// The LUN link goes to the LUN path under the same controller base, using the LUN's own
		// id, not the snapshot's key.
		if(snap.getLun() != null) {
			Link lunLink = controllerLink.slash(emcvnxId).slash(LUN).slash(snap.getLun().getId()).withRel("related");
			this.setLun(lunLink);
		}
		
		if(snap.getStorageResource() != null) {
			Link storageResourceLink = controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(snap.getStorageResource().getId()).withRel("related");
			this.setStorageResource(storageResourceLink);
		}

	}

	public void buildCatalogLinks(String emcvnxId, EMCVNXSnapshot snap, String requestParams) {

		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXSnapshotController.class);
		// requestParams becomes one more path segment after the key. Params "x" turn the example
		// into .../5/snapshot/abc/x, and up into .../5/snapshot/x.
		Link self = controllerLink.slash(emcvnxId).slash(SNAPSHOT).slash(snap.getPrimaryKey()).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(emcvnxId).slash(SNAPSHOT).slash(requestParams).withRel("up");
		// The provider link points at the storage system itself, .../5/x in the example, with rel
		// "related".
		Link emcvnx = controllerLink.slash(emcvnxId).slash(requestParams).withRel("related");

		//Set Self, up and provider
		this.setSelf(self);
		this.setUp(up);
		this.setEmcvnx(emcvnx);

		//Set Lun links related
		if(snap.getLun() != null) {
			Link lunLink = controllerLink.slash(emcvnxId).slash(LUN).slash(snap.getLun().getId()).slash(requestParams).withRel("related");
			this.setLun(lunLink);
		}
		
		//Set storage resource links related
		if(snap.getStorageResource() != null) {
			// Same pattern as the LUN link: storageresource path, the storage resource's id, then
			// requestParams.
			Link storageResourceLink = controllerLink.slash(emcvnxId).slash(STORAGERESOURCE).slash(snap.getStorageResource().getId()).slash(requestParams).withRel("related");
			this.setStorageResource(storageResourceLink);
		}

	}

}
