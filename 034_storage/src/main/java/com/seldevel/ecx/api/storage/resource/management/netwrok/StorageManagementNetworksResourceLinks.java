/*
 * Builds the links for the network list, rooted at StorageController's mapping. It sets up, self
 * and a "related" management-server link, and leaves edit null.
 */
package com.seldevel.ecx.api.storage.resource.management.netwrok;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class would contain mostly network collection related links
 *
 */
public class StorageManagementNetworksResourceLinks extends BaseResourceLinks {

	private static final String NETWORK = "network";
	private static final String MANAGEMENT = "management";
	private Link managementServer;

	/**
	 * Package-private, so only code in this package, such as the collection assembler, can build
	 * these links.
	 */
	void buildLinks(String storageId, String serverId) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
		Link up = null;
		Link self = null;
		Link managementServer = null;
		Link edit = null;

		// Example: storage s1 gives <base>/s1/management for up and for managementServer, and
		// <base>/s1/management/network for self.
		up = controllerLink.slash(storageId).slash(MANAGEMENT).withRel("up");
		self = controllerLink.slash(storageId).slash(MANAGEMENT).slash(NETWORK).withSelfRel();
		managementServer = controllerLink.slash(storageId).slash(MANAGEMENT).withRel("related");

		setUp(up);
		setSelf(self);
		setManagementServer(managementServer);
		// edit is still null at this point, so the edit link is left null.
		setEdit(edit);

	}

	

	public Link getManagementServer() {
		return managementServer;
	}

	public void setManagementServer(Link managementServer) {
		this.managementServer = managementServer;
	}

}
