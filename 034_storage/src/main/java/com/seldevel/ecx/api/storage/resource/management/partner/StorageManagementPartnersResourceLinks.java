/*
 * Builds the links for the partner list, rooted at StorageController, in one of two forms chosen
 * by whether a server id is given. With a server id it adds management links, an add-partner link
 * and a link to that server; without one it sets only up and self. The extra links are kept in
 * fields of this class beside the self and up links held by BaseResourceLinks.
 */
package com.seldevel.ecx.api.storage.resource.management.partner;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class would contain mostly partner related links
 *
 */
public class StorageManagementPartnersResourceLinks extends BaseResourceLinks {

	/**
	 * Package-private field; buildLinks sets it only when a server id is given.
	 */
	Link server;

	private static final String SERVER  = "server";
	private static final String PARTNER = "partner";
	private static final String POOL = "pool";
	private static final String MANAGEMENT = "management";

	/**
	 * Assigned directly inside buildLinks; it has a getter but no setter.
	 */
	private Link add;
	private Link managementServer;
	private Link managementPartner;
	private Link managementPool;

	
	public Link getServer() {
		return server;
	}

	public void setServer(Link server) {
		this.server = server;
	}

	/**
	 * Example with serverId srv1 and storage s1: up <base>/s1/management, self
	 * <base>/s1/management/partner, server <base>/s1/server/srv1, pool <base>/s1/management/pool.
	 */
	void buildLinks(String storageId, String serverId) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
		Link up = null;
		Link self = null;
		Link server = null;
		Link managementServer= null;
		Link managementServerPool = null;
		
		// The chosen form depends only on serverId; a null serverId gives the storage-level form.
		if (serverId != null) {
			
			up = controllerLink.slash(storageId).slash(MANAGEMENT).withRel("up");
			self = controllerLink.slash(storageId).slash(MANAGEMENT).slash(PARTNER).withSelfRel();
			add = controllerLink.slash(storageId).slash(MANAGEMENT).slash(PARTNER).slash("?action=add").withRel("edit");
			server = controllerLink.slash(storageId).slash(SERVER).slash(serverId).withRel("related");
			managementServer = controllerLink.slash(storageId).slash(MANAGEMENT).withRel("related");
			managementServerPool = controllerLink.slash(storageId).slash(MANAGEMENT).slash(POOL).withRel("related");
		
		} else {
			
			// Without a server id, up is the controller root and self is <base>/s1/partner for
			// storage s1.
			up = controllerLink.withRel("up");
			self = controllerLink.slash(storageId).slash(PARTNER).withSelfRel();
		}
		setUp(up);
		setSelf(self);
		// In the storage-level form both management links are set to null.
		setManagementPool(managementServerPool);
		setManagementServer(managementServer);
		
		// The null check leaves an earlier server link in place when this form sets none.
		if (server != null)
			setServer(server);
		
	}

	public Link getAdd() {
		return add;
	}

	public Link getManagementServer() {
		return managementServer;
	}

	public Link getManagementPool() {
		return managementPool;
	}

	public void setManagementServer(Link managementServer) {
		this.managementServer = managementServer;
	}
	public void setManagementPool(Link managementPool) {
		this.managementPool = managementPool;
	}

	public Link getManagementPartner() {
		return managementPartner;
	}

	public void setManagementPartner(Link managementPartner) {
		this.managementPartner = managementPartner;
	}

}
