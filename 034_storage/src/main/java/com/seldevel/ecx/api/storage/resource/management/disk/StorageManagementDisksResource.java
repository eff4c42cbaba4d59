/*
 * Top-level JSON wrapper for a disk collection. The collection's fields are flattened into the
 * response by @JsonUnwrapped, and the listed mix-ins apply the disks key to its element list.
 */
package com.seldevel.ecx.api.storage.resource.management.disk;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(
		classes = {CollectionResource.class, StorageManagementDiskNameMixIn.class}
		)
public class StorageManagementDisksResource {
	
	@JsonUnwrapped
	private CollectionResource<StorageManagementDiskResource> storageDisks;

	public CollectionResource<StorageManagementDiskResource> getStorageDisks() {
		return storageDisks;
	}

	public void setStorageDisks(CollectionResource<StorageManagementDiskResource> storageDisks) {
		this.storageDisks = storageDisks;
	}
}
