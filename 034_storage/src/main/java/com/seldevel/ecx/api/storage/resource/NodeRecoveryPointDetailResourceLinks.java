/*
 * Holds the links of a recovery point detail: a self link under the storage path, an optional up
 * link under the object path, and an optional related link to the point's storage snapshots.
 */
package com.seldevel.ecx.api.storage.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeRecoveryPointDetailResourceLinks extends BaseResourceLinks {
	
	/**
	 * Null unless buildLinks receives a snapshots href.
	 */
	private Link storageSnapshots;
	private static final String RECOVERYPOINT = "recoverypoint";

	/**
	 * @return the storageSnapshots
	 */
	public Link getStorageSnapshots() {
		return storageSnapshots;
	}

	/**
	 * @param storageSnapshots the storageSnapshots to set
	 */
	public void setStorageSnapshots(Link storageSnapshots) {
		this.storageSnapshots = storageSnapshots;
	}
	
	/**
	 * Example: a storage link ending in /s1 and id rp7 give a self link ending in
	 * /s1/recoverypoint/rp7. Up is set only when an object link is given, and storageSnapshots
	 * only for a non-null href; otherwise each stays unset.
	 */
	void buildLinks(WebMvcLinkBuilder storageIdLink, WebMvcLinkBuilder objectIdLink, String recoveryPointId, String storageSnapshotsLink, String requestParams) {
		Link self = storageIdLink.slash(RECOVERYPOINT).slash(recoveryPointId).withSelfRel();
		setSelf(self);
		if (objectIdLink != null) {
			Link up = objectIdLink.slash(RECOVERYPOINT).slash(requestParams).withRel("up");
			setUp(up);
		}
		if (storageSnapshotsLink != null) {
			Link storageSnapshots = Link.of(storageSnapshotsLink, "related");
			setStorageSnapshots(storageSnapshots);
		}
	}

}
