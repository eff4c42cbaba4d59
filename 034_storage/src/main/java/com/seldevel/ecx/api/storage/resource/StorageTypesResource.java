/*
 * Does the same for storage types: the unwrapped collection's element list is written under
 * storageTypes through its name mix-in.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class,StorageTypesResourceNameMixin.class})
public class StorageTypesResource {
	
	// The collection's fields are written inline on this object rather than nested.
	@JsonUnwrapped
	private CollectionResource<StorageTypeResource> storageTypes;

	public CollectionResource<StorageTypeResource> getStorageTypes() {
		return storageTypes;
	}

	public void setStorageTypes(CollectionResource<StorageTypeResource> storageTypes) {
		this.storageTypes = storageTypes;
	}
}
