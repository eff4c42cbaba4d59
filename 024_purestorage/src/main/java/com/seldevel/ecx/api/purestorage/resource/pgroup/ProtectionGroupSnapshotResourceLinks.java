/*
 * Builds the links for one protection group snapshot. Self is {pureId}/pgroupsnapshot/{id}. A
 * related link points to the parent group at {pureId}/pgroup/{pgId}, and another to volume
 * snapshots at self plus /volume.
 */
package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.controller.PureStorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ProtectionGroupSnapshotResourceLinks extends BaseResourceLinks {
	private Link protectionGroup;
	private Link volumeSnapshots;

	public Link getProtectionGroup() {
		return protectionGroup;
	}

	public void setProtectionGroup(Link protectionGroup) {
		this.protectionGroup = protectionGroup;
	}

	public Link getVolumeSnapshots() {
		return volumeSnapshots;
	}

	public void setVolumeSnapshots(Link volumeSnapshots) {
		this.volumeSnapshots = volumeSnapshots;
	}

	/**
	 * pgId is the parent group's id and id is the snapshot's own primary key.
	 */
	public void buildLinks(final String siteId, final String siteName, final String pureId, final String pgId,
			final String id) {
		ControllerLinkBuilder ctrlLinkBuilder = ControllerLinkBuilder.linkTo(PureStorageController.class);

		// fetch uri template
		UriComponentsBuilder builder = ctrlLinkBuilder.toUriComponentsBuilder();
		// With pureId 2001 and id s1, this gives <controller path>/2001/pgroupsnapshot/s1.
		String selfHref = builder.path("/{pureId}/{type}/{id}")
				.buildAndExpand(pureId, "pgroupsnapshot", id).toString();
		Link self = new Link(selfHref, "self");

		setSelf(self);

		// Pg link
		builder = ctrlLinkBuilder.toUriComponentsBuilder();
		// Works on a fresh builder, because path() on the first builder already appended the
		// snapshot path and a second path() on it would stack both.
		String pgHref = builder.path("/{pureId}/{type}/{id}")
				.buildAndExpand(pureId, "pgroup", pgId).toString();
		this.protectionGroup = new Link(pgHref, "related");

		// Volume snapshot link
		this.volumeSnapshots = new Link(selfHref + "/" + "volume", "related");
	}

}
