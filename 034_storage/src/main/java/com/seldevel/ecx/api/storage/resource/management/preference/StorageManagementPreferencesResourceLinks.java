/*
 * Builds the links for the preference collection of one storage, all rooted at the storage
 * controller's base path. The related management-server link is kept in this class's own field,
 * while up, self and edit go to inherited setters.
 */
package com.seldevel.ecx.api.storage.resource.management.preference;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageManagementPreferencesResourceLinks extends BaseResourceLinks {
	private static final String PREFERENCE = "preference";
	private static final String MANAGEMENT = "management";
	private Link managementServer;

	/**
	 * build links for storage management preference
	 * 
	 * @param storageId
	 * @param serverId
	 */

	void buildLinks(String storageId, String serverId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageController.class);
		// These locals shadow the managementServer field, so only the setter call below stores it;
		// edit is never assigned, so setEdit receives null.
		Link up = null, self = null, managementServer = null, edit = null;

		// For storage s1, up and the related link share <base>/s1/management, while self is
		// <base>/s1/management/preference.
		up = controllerLink.slash(storageId).slash(MANAGEMENT).withRel("up");
		self = controllerLink.slash(storageId).slash(MANAGEMENT).slash(PREFERENCE).withSelfRel();
		managementServer = controllerLink.slash(storageId).slash(MANAGEMENT).withRel("related");

		setUp(up);
		setSelf(self);
		setManagementServer(managementServer);
		setEdit(edit);
	}

	public Link getManagementServer() {
		return managementServer;
	}

	public void setManagementServer(Link managementServer) {
		this.managementServer = managementServer;
	}

}
