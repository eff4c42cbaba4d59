/*
 * Builds the links of a network interface collection. The two methods differ only in the
 * controller whose base path they start from: the catalog controller or the live storage
 * controller. With a server id, up points at the server, self at its netinterface list, and an
 * extra "related" link names the server. Without one, up is the controller root, self is the
 * storage's netinterface list and no server link is set.
 */
package com.seldevel.ecx.api.storage.resource.netinterface;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageNetInterfacesResourceLinks extends BaseResourceLinks {

	/**
	 * Package-private but serialized through the getter. It stays null when no server id is given.
	 */
	Link server;
	
	private static final String SERVER = "server";
	private static final String NETINTERFACE = "netinterface";

	public Link getServer() {
		return server;
	}

	public void setServer(Link server) {
		this.server = server;
	}
	
	void buildCatalogLinks(String storageType, String storageId, String serverId,String requestParams) {

		Link self = null;
		Link up = null;
		Link server = null;
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageCatalogController.class);
		
		if(serverId != null) {
			// Example: type "x", storage "7" and server "s1" give an up link of .../x/7/server/s1
			// and a self link of .../x/7/server/s1/netinterface. The related link equals the up
			// link.
			up = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("up");
			self = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(NETINTERFACE).withSelfRel();
			server = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("related");
		} else {
			up = controllerLink.withRel("up");
			self = controllerLink.slash(storageType + "/" + storageId).slash(NETINTERFACE).withSelfRel();
		}
		setUp(up);
		setSelf(self);
		// Only set when a server branch ran, so a storage-level collection keeps whatever the
		// field already held, which is null on a new instance.
		if(server != null ) {
			setServer(server);
		}
	}

	void buildLinks(String storageType, String storageId, String serverId) {

		Link self = null;
		Link up = null;
		Link server = null;
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(StorageController.class);
		
		// Same branching as buildCatalogLinks, but the links are rooted at StorageController.
		if(serverId != null) {
			up = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("up");
			self = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).slash(NETINTERFACE).withSelfRel();
			server = controllerLink.slash(storageType + "/" + storageId).slash(SERVER).slash(serverId).withRel("related");
		} else {
			up = controllerLink.withRel("up");
			self = controllerLink.slash(storageType + "/" + storageId).slash(NETINTERFACE).withSelfRel();
		}
		setUp(up);
		setSelf(self);
		if(server != null ) {
			setServer(server);
		}
	
	}
}
