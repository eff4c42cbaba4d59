/*
 * Builds the up and self links for the storage-type collection, both rooted at the
 * StorageCatalogController mapping.
 */
package com.seldevel.ecx.api.storage.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageTypesResourceLinks extends BaseResourceLinks {
	
	private static final String STORAGETYPE = "storageType";
	
	void buildLinks() {
		WebMvcLinkBuilder controllerLink = linkTo(StorageCatalogController.class);
		Link up = controllerLink.withRel("up");
		// Self points one segment below the controller root ("storageType"), while up is the bare
		// controller root.
		Link self = controllerLink.slash(STORAGETYPE).withSelfRel();

		setUp(up);
		setSelf(self);
    }
}
