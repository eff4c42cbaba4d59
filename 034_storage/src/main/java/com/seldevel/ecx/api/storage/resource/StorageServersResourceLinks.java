/*
 * Builds the up and self links for a storage server catalog response, both rooted at the catalog
 * controller's mapping.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageServersResourceLinks extends BaseResourceLinks{
	private static final String SERVER = "server";
	
	void buildCatalogLinks(String storageId,
			 String requestParams) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(
				StorageCatalogController.class);
		 Link up = 
				 builder.slash(storageId).slash(requestParams).withRel("up");		
		 
		 // Self differs from up only by the server segment placed between the storage id and the
		 // request parameters.
		 Link self = builder.slash(storageId).slash(SERVER).slash(requestParams).withSelfRel();
		 //set the links
		 setUp(up);
		 setSelf(self);
	}
	
}
