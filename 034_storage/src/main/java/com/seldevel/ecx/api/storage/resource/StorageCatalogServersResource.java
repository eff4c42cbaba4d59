/*
 * Response wrapper for a list of storage server resources. The CollectionResource is written
 * inline, and its name mixin labels the elements "storageServers".
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageCatalogServersResourceNameMixin.class })
public class StorageCatalogServersResource {
	// Unwrapped, so no storageCatalogServers key is written, and the collection's own properties
	// appear at this object's top level.
	@JsonUnwrapped
	private CollectionResource<StorageCatalogServerResource> storageCatalogServers;

	/**
	 * @return the storage servers
	 */
	public CollectionResource<StorageCatalogServerResource> getStorageCatalogServers() {
		return storageCatalogServers;
	}

	/**
	 * @param serverList
	 *            the storage servers to set
	 */
	public void setStorageCatalogServers(CollectionResource<StorageCatalogServerResource> serverList) {
		this.storageCatalogServers = serverList;
	}
}
