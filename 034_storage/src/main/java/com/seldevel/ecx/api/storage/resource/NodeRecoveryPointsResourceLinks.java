/*
 * Holds the links for a recovery-point collection: self, up, and a "related" storage link. All
 * three are derived from the builders and query fragment passed in by the assembler.
 */
package com.seldevel.ecx.api.storage.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * NodeRecoveryPointsResourceLinks.
 *
 */
public class NodeRecoveryPointsResourceLinks extends BaseResourceLinks {
	private Link storage;

	public Link getStorage() {
		return storage;
	}

	public void setStorage(Link storage) {
		this.storage = storage;
	}

	private static final String RECOVERYPOINT = "recoverypoint";

	/**
	 * Method buildLinks.
	 * 
	 * @param storageIdLink
	 *            storage builder
	 * @param objectIdLink
	 *            object builder
	 * @param requestParams
	 *            params
	 */
	void buildLinks(WebMvcLinkBuilder storageIdLink, WebMvcLinkBuilder objectIdLink, String requestParams) {
		// Self ends in <objectId>/recoverypoint/<params>, up drops the recoverypoint segment, and
		// storage stops at <storageId>; requestParams is added through slash, so it is handled as
		// a path segment.
		Link self = objectIdLink.slash(RECOVERYPOINT).slash(requestParams).withSelfRel();
		Link up = objectIdLink.slash(requestParams).withRel("up");
		Link storageLink = storageIdLink.slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setStorage(storageLink);
	}
}
