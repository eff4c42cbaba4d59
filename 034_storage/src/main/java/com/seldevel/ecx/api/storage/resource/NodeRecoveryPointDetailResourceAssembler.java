/*
 * Turns a StorageRecoveryPoint into its detail resource, using the point's primary key as the
 * resource id and building links from it. The second overload derives the storage link from
 * StorageCatalogController and the storage id. It passes no object link or request parameters, so
 * its result has no up link.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageRecoveryPoint;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeRecoveryPointDetailResourceAssembler {
	
	public NodeRecoveryPointDetailResource toResource(WebMvcLinkBuilder storageIdLink, WebMvcLinkBuilder objectIdLink, StorageRecoveryPoint rp, String requestParams) {
		NodeRecoveryPointDetailResource resource = new NodeRecoveryPointDetailResource(rp);
		// The id must be set first, because the self link is built from resource.getId().
		resource.setId(rp.getPrimaryKey());
		NodeRecoveryPointDetailResourceLinks links = new NodeRecoveryPointDetailResourceLinks();
		links.buildLinks(storageIdLink, objectIdLink, resource.getId(), rp.getStorageSnapshotsLink(), requestParams);
		resource.setLinks(links);
		return resource;
	}
	
	public NodeRecoveryPointDetailResource toResource(String storageId, String objectType, String objectId, StorageRecoveryPoint rp) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
		WebMvcLinkBuilder storageIdLink = controllerLink.slash(storageId);
		return toResource(storageIdLink, null, rp, null);
	}

}
