/*
 * Response wrapper for a list of LUN resources, held as a CollectionResource that is written
 * inline and registered with StorageLunsResourceNameMixin.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageLunsResourceNameMixin.class })
public class StorageCatalogLunsResource {

	// Unwrapped, so the collection's properties sit at the top level of this object instead of
	// under storageCatalogLuns.
	@JsonUnwrapped
	private CollectionResource<StorageCatalogLunResource> storageCatalogLuns;

	/**
	 * @return the luns
	 */
	public CollectionResource<StorageCatalogLunResource> getStorageCatalogLuns() {
		return storageCatalogLuns;
	}

	/**
	 * @param storageCatalogLuns
	 *            the luns to set
	 */
	public void setStorageCatalogLuns(CollectionResource<StorageCatalogLunResource> storageCatalogLuns) {
		this.storageCatalogLuns = storageCatalogLuns;
	}

}
