/*
 * Link set for a management disk collection under the storage controller. When a server id is
 * supplied, it also carries a related link to that server.
 */
package com.seldevel.ecx.api.storage.resource.management.disk;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageManagementDisksResourceLinks extends BaseResourceLinks {
	/**
	 * Related server link, set by buildLinks only when a server id is given; otherwise it keeps
	 * whatever value it already had.
	 */
	Link server;
    private static final String SERVER = "server";
    private static final String DISK = "disk";
    private static final String MANAGEMENT = "management";
	
	public Link getServer() {
		return server;
	}

	public void setServer(Link server) {
		this.server = server;
	}

	void buildLinks(String storageId, String serverId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
		Link upLink = null;
		Link selfLink = null;
		Link server = null;
		// With storage s1 and server sv1, up is .../s1/server, self is .../s1/management/disk and
		// related is .../s1/server/sv1. Without a server, up is the controller root and self is
		// .../s1/disk.
		if (serverId != null) {
			upLink = controllerLink.slash(storageId).slash(SERVER).withRel("up");
			selfLink = controllerLink.slash(storageId).slash(MANAGEMENT).slash(DISK).withSelfRel();
			server =  controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("related");
		} else {
			upLink = controllerLink.withRel("up");
			selfLink = controllerLink.slash(storageId).slash(DISK).withSelfRel();
		}
		setUp(upLink);
		setSelf(selfLink);	
		if (server != null) {
			setServer(server);
		}
	}
}
