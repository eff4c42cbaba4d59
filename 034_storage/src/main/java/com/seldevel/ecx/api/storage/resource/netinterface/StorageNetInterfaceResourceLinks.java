/*
 * Builds the self and up links for a single network interface, starting from the catalog
 * controller's base path. The live path nests the interface under a server, and the catalog path
 * places it directly under the storage. The assemblers call one of these methods on a new instance
 * and attach the result to the resource.
 */
package com.seldevel.ecx.api.storage.resource.netinterface;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageNetInterfaceResourceLinks extends BaseResourceLinks {

	private Link storage;

	public Link getStorage() {
		return storage;
	}

	public void setStorage(Link storage) {
		this.storage = storage;
	}
	
	private static final String SERVER = "server";
	private static final String NETINTERFACE = "netinterface";

	void buildLinks(String storageType, String storageId,String serverId, String netInterfaceId) {
		
		Link self = null;
		Link up = null;
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);
		// Example: type "x", storage "7", server "s1" and interface "n2" give
		// .../x/7/server/s1/netinterface/n2, and the up link is the same path without "n2".
		self = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(NETINTERFACE).slash(netInterfaceId).withSelfRel();
		up = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(NETINTERFACE).withRel("up");

		// Set the links
		setSelf(self);
		setUp(up);
	}

	void buildCatalogLinks(String storageType, String storageId,String netInterfaceId,String requestParams) {
		Link self = null;
		Link up = null;
		
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);
		// The request parameters are appended as the final path segment after the interface key.
		// The up link keeps the same parameters, so paging or filter options carry over to the
		// parent listing.
		self = controllerLink.slash(storageType + "/" + storageId).slash(NETINTERFACE).slash(netInterfaceId).slash(requestParams).withSelfRel();
		up = controllerLink.slash(storageType + "/" + storageId).slash(NETINTERFACE).slash(requestParams).withRel("up");

		// Set the links
		setSelf(self);
		setUp(up);

	}
}
