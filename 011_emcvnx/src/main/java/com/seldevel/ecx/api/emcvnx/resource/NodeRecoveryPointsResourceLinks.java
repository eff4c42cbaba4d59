/*
 * Builds recovery-point collection links from the object link. Self is
 * objectIdLink/recoverypoint/{requestParams}, up is objectIdLink/{requestParams}, and the emcvnx
 * related link is emcvnxIdLink/{requestParams}, so every link repeats the same request parameters.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NodeRecoveryPointsResourceLinks extends BaseResourceLinks{
	private Link emcvnx;
	private static final String RECOVERYPOINT = "recoverypoint"; //$NON-NLS-1$
	
	
	public Link getEmcvnx() {
		return emcvnx;
	}

	public void setEmcvnx(Link emcvnx) {
		this.emcvnx = emcvnx;
	}

	void buildLinks(ControllerLinkBuilder emcvnxIdLink,
			ControllerLinkBuilder objectIdLink, String requestParams) {

		final Link self = objectIdLink.slash(RECOVERYPOINT).slash(requestParams).withSelfRel();
		final Link up = objectIdLink.slash(requestParams).withRel("up");
		final Link emcvnxLink = emcvnxIdLink.slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setEmcvnx(emcvnxLink);
	}
	
}
