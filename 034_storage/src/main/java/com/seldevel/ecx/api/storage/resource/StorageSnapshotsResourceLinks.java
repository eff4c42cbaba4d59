/*
 * Builds the collection links for a volume's snapshot list under the catalog controller: up points
 * at the volume and self at its snapshot list.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageSnapshotsResourceLinks extends BaseResourceLinks {
	private static final String VOLUME = "volume";
	private static final String SNAPSHOT = "snapshot";
	
	void buildCatalogLinks(String storageId, 
			String storageVolumeId, String requestParams) {
		// Create up link
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
		// Each chain starts again from the controller root. For example, storage s1 and volume v1
		// give up .../s1/volume/v1 and self .../s1/volume/v1/snapshot.
		Link up = builder.slash(storageId).slash(VOLUME).slash(storageVolumeId).withRel("up");
		
		//Create self link
		Link self = builder.slash(storageId).slash(VOLUME).slash(storageVolumeId)
				.slash(SNAPSHOT).withSelfRel();
		//Set the links
		setUp(up);
		setSelf(self);
	}

}
