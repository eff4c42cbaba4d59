package com.seldevel.ecx.api.storage.resource.netinterface;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Pairs CollectionResource with the name mixin, whose getElements is annotated to be written as
 * storageNetInterfaces.
 */
@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class,
		StorageNetInterfacesResourceNameMixin.class })
public class StorageNetInterfacesResource {

	// Unwrapped, so the collection's properties appear directly on this object rather than under a
	// storageNetInterfaces wrapper.
	@JsonUnwrapped
	private CollectionResource<StorageNetInterfaceResource> storageNetInterfaces;

	/**
	 * Returns the storage nic collection
	 * @return The storage nic collection
	 */
	public CollectionResource<StorageNetInterfaceResource> getStorageNetInterfaces() {
		return storageNetInterfaces;
	}
	
	/**
	 * Sets the storage nic collection
	 * @param storageNetInterfaces The storage nic collection
	 */
	public void setStorageNetInterfaces(CollectionResource<StorageNetInterfaceResource> storageNetInterfaces) {
		this.storageNetInterfaces = storageNetInterfaces;
	}
	
}
