/*
 * Builds the up and self links for a LUN collection under the catalog controller, nesting both
 * under a volume when a volume id is given.
 */
package com.seldevel.ecx.api.storage.resource.lun;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageLunsResourceLinks extends BaseResourceLinks{

	private static final String VOLUME = "volume";
	private static final String LUN = "lun";
	
	void buildCatalogLinks(String storageId, String volumeId, String requestParams) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
		Link selfLink = null;
		Link upLink = null;
		// With storage s1 and volume v1, self is .../s1/volume/v1/lun and up is .../s1/volume/v1.
		// With a null volume, self is .../s1/lun and up is .../s1.
		if (volumeId != null) {
			upLink = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).withRel("up");
            selfLink = controllerLink.slash(storageId).slash(VOLUME).slash(volumeId).slash(LUN).withSelfRel();
		} else {
			upLink = controllerLink.slash(storageId).withRel("up");
			selfLink = controllerLink.slash(storageId).slash(LUN).withSelfRel();
		}
		setUp(upLink);
		setSelf(selfLink);
	}
}
