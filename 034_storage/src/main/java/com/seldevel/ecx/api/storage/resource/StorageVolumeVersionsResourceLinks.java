/*
 * Builds the self and up links for a volume's version list, both under the
 * StorageCatalogController mapping.
 */
package com.seldevel.ecx.api.storage.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageVolumeVersionsResourceLinks extends BaseResourceLinks {

	private static final String VOLUME            = "volume";
	private static final String VERSION           = "version";

	void buildLinks(String storageId, String volumeId, String requestParams) {
		
		WebMvcLinkBuilder controllerLink = linkTo(StorageCatalogController.class);
		
		// Example: storage "s1", volume "v1" give self {root}/s1/volume/v1/version/{requestParams}
		// and up {root}/s1/volume/v1/{requestParams}, so the request params ride along as a
		// trailing path segment.
		Link self = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(VERSION).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(requestParams).withRel("up");

		setSelf(self);
		setUp(up);
    }
}
