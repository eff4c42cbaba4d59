/*
 * Wraps a collection of storage catalog storage resources for JSON output, flattening the
 * collection's properties into this object through Jackson unwrapping. The class annotation pairs
 * the collection type with a mixin interface, which supplies the property name for the element
 * list.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StoragesResourceNameMixin.class })
public class StorageCatalogStoragesResource {

	@JsonUnwrapped
	private CollectionResource<StorageCatalogStorageResource> storageCatalogStorages;

	public CollectionResource<StorageCatalogStorageResource> getStorageCatalogStorages() {
		return storageCatalogStorages;
	}

	/**
	 * @param storageCatalogStorages collection of resources
	 */
	public void setStorageCatalogStorages(CollectionResource<StorageCatalogStorageResource> storageCatalogStorages) {
		this.storageCatalogStorages = storageCatalogStorages;
	}
}
