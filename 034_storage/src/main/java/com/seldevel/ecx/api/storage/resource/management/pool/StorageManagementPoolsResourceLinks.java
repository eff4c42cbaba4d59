/*
 * Holds the collection-level links for a pool list, rooted at the StorageController base URL.
 * buildLinks chooses one of two link sets depending on whether a server id is given. With a server
 * id it fills up, self, a related server link, three management links and an init action; without
 * one, it fills only up and self. It always overwrites up, self and the four management links, so
 * the management links become null in the no-server case, while server is overwritten only when it
 * was built.
 */
package com.seldevel.ecx.api.storage.resource.management.pool;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageManagementPoolsResourceLinks extends BaseResourceLinks {

	/**
	 * Package-private, unlike the other link fields, and set only when buildLinks receives a
	 * server id.
	 */
	Link server;

	public Link getServer() {
		return server;
	}

	public void setServer(Link server) {
		this.server = server;
	}

	private final static String SERVER = "server";
	private final static String POOL = "pool";
	private final static String MANAGEMENT = "management";
	private final static String DISK = "disk";
	private final static String INIT = "action=init";

	private Link managementServer;
	private Link managementPool;
	private Link managementDisk;
	private Link managementAction;

	void buildLinks(String storageId, String serverId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
		Link up = null;
		Link self = null;
		Link server = null;
		Link managementServer = null;
		Link managementServerPool = null;
		Link managementServerDisk = null;
		Link init = null;
		// For storage s1 and server v1: up is base/s1/server, self is base/s1/management/pool, and
		// server is base/s1/server/v1.
		if (serverId != null) {
			up = controllerLink.slash(storageId).slash(SERVER).withRel("up");
			self = controllerLink.slash(storageId).slash(MANAGEMENT).slash(POOL).withSelfRel();
			server = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("related");
			// These three links are not scoped to the storage id; they point at base/management,
			// base/management/pool and base/management/disk.
			managementServer = controllerLink.slash(MANAGEMENT).withRel("related");
			managementServerPool = controllerLink.slash(MANAGEMENT).slash(POOL).withRel("related");
			managementServerDisk = controllerLink.slash(MANAGEMENT).slash(DISK).withRel("related");
			// Concatenated by hand so that the init action query follows the management path
			// directly, giving base/s1/management?action=init with rel action.
			init = Link.of(new StringBuilder(controllerLink.toString()).append("/").append(storageId).append("/")
					.append(MANAGEMENT).append("?").append(INIT).toString(), "action");
		} else {
			// Without a server, up is the controller root and self drops the management segment,
			// becoming base/s1/pool.
			up = controllerLink.withRel("up");
			self = controllerLink.slash(storageId).slash(POOL).withSelfRel();
		}
		setUp(up);
		setSelf(self);
		setManagementAction(init);
		setManagementDisk(managementServerDisk);
		setManagementPool(managementServerPool);
		setManagementServer(managementServer);
		if (server != null)
			setServer(server);
	}

	/**
	 * Static, so the path segment names can be read without an instance.
	 */
	public static String getPool() {
		return POOL;
	}

	public static String getManagement() {
		return MANAGEMENT;
	}

	public Link getManagementServer() {
		return managementServer;
	}

	public Link getManagementPool() {
		return managementPool;
	}

	public Link getManagementDisk() {
		return managementDisk;
	}

	public Link getManagementAction() {
		return managementAction;
	}

	public void setManagementServer(Link managementServer) {
		this.managementServer = managementServer;
	}

	public void setManagementPool(Link managementPool) {
		this.managementPool = managementPool;
	}

	public void setManagementDisk(Link managementDisk) {
		this.managementDisk = managementDisk;
	}

	public void setManagementAction(Link managementAction) {
		this.managementAction = managementAction;
	}

}
