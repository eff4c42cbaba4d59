/*
 * Link set for a single management disk, built against the catalog controller. The self link
 * points to the disk and the up link points to the management disk listing under the server path.
 */
package com.seldevel.ecx.api.storage.resource.management.disk;

import com.seldevel.ecx.api.storage.controller.StorageCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageManagementDiskResourceLinks extends BaseResourceLinks {
    /**
     * Extra storage link with accessor methods; buildLinks does not set it.
     */
    private Link storage;
    private static final String SERVER = "server";
    private static final String DISK = "disk";
    private static final String MANAGEMENT = "management";
	
	public Link getStorage() {
		return storage;
	}

	public void setStorage(Link storage) {
		this.storage = storage;
	}

	void buildLinks(String storageId, String servreId, String diskId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(StorageCatalogController.class);
		// For storage s1 and disk d1, self is .../s1/management/disk/d1 and up is
		// .../s1/server/management/disk.
		Link selfLink = controllerLink.slash(storageId).slash(MANAGEMENT).slash(DISK).slash(diskId).withSelfRel();
		Link upLink = controllerLink.slash(storageId).slash(SERVER).slash(MANAGEMENT).slash(DISK).withRel("up");
		setSelf(selfLink);
		setUp(upLink);	
	}
}
