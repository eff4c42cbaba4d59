/*
 * Builds the links of one recovery-point resource. Self is emcvnxIdLink/recoverypoint/{id}. Up is
 * objectIdLink/recoverypoint/{requestParams} and is set only when an object link is given.
 * emcvnxSnapshots is a related link to the given href, set only when that href is non-null.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class NodeRecoveryPointDetailResourceLinks extends BaseResourceLinks {
	private Link emcvnxSnapshots;
	private static final String RECOVERYPOINT = "recoverypoint"; //$NON-NLS-1$
	
	public Link getEmcvnxSnapshots() {
		return emcvnxSnapshots;
	}

	public void setEmcvnxSnapshots(Link emcvnxSnapshots) {
		this.emcvnxSnapshots = emcvnxSnapshots;
	}

	void buildLinks(ControllerLinkBuilder emcvnxIdLink,
			ControllerLinkBuilder objectIdLink, String recoveryPointId, String emcvnxSnapshotsLink, String requestParams){
		
		Link self = emcvnxIdLink.slash(RECOVERYPOINT).slash(recoveryPointId).withSelfRel();
		setSelf(self);
		
		// The shorter toResource overload passes null here, so its resources have no up link.
		if(objectIdLink != null){
			Link up = objectIdLink.slash(RECOVERYPOINT)
					.slash(requestParams).withRel("up");
			setUp(up);
		}
		
		if(emcvnxSnapshotsLink != null){
			final Link emcvnxSnapshots = new Link(emcvnxSnapshotsLink, "related");
			setEmcvnxSnapshots(emcvnxSnapshots);
		}
	}
}
