/*
 * Wraps associated options in a resource whose links are built under StorageIndexController's
 * path. The path objects and the from value shape those links.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageIndexController;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.api.commons.resource.AssociationResourceLinks;

import java.util.List;

/**
 * StorageCommonResourceAssembler.class.
 *
 */
public class StorageCommonResourceAssembler {

	/**
	 * toResource method.
	 * @param pathObjects             pathObjects
     * @param associatedOptions       options
     * @param from                    from parameter
	 * @return                        AssociatedOptionsResource
	 */
	public AssociatedOptionsResource toResource(List<String> pathObjects, AssociatedOptions associatedOptions, String from) {

        AssociatedOptionsResource resource = new AssociatedOptionsResource();
        // associatedOptions must not be null; its map form becomes the options payload.
        resource.setOptions(associatedOptions.toMap());

        AssociationResourceLinks links = new AssociationResourceLinks();
        // The sub-path is built from pathObjects under the index controller's mapping first, and
        // the catalog links are then built from that sub-path and the from value.
        links.buildCatalogLinks(links.buildSubPath(pathObjects, StorageIndexController.class), from);
        resource.setLinks(links);
        return resource;
    }

}
