/*
 * Builds the navigation links for a single network resource, rooted at StorageCatalogController's
 * request mapping. It sets self and edit to the network's own URL and up to the storage's
 * management URL, using the setters inherited from BaseResourceLinks.
 */
package com.seldevel.ecx.api.storage.resource.management.netwrok;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class would contain mostly network related links
 *
 */
public class StorageManagementNetworkResourceLinks extends BaseResourceLinks{
	
	private Link storage;
	private Link self;
	private Link up;
	private static final String NETWORK = "network";
	private static final String MANAGEMENT = "management";
	private static final String UPDATE = "update";
	private static final String SERVER = "server";

	public void buildLinks(String storageId, String serverId, String networkId) {
		
		

		// Example: storage s1 and network n2 give <base>/s1/management/network/n2 for both self
		// and edit, and <base>/s1/management for up.
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
		Link self = controllerLink.slash(storageId).slash(MANAGEMENT).slash(NETWORK).slash(networkId).withSelfRel();
		Link up = controllerLink.slash(storageId).slash(MANAGEMENT).withRel("up");
		
		Link edit = controllerLink.slash(storageId).slash(MANAGEMENT).slash(NETWORK).slash(networkId).withRel("edit");
		setEdit(edit);
		setSelf(self);
		setUp(up);
	}
}
