/*
 * Response wrapper for a list of consistency group resources. The CollectionResource is written
 * inline, and its name mixin maps the elements to "storageConsistencyGroups".
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageCatalogConsistencyGroupsResourceNameMixin.class,
		StorageCatalogConsistencyGroup.class, DTOProviderBaseIgnoreMixin.class })
public class StorageCatalogConsistencyGroupsResource {
	// Unwrapped, so the collection's properties sit at the top level of this object and the field
	// name itself is not written.
	@JsonUnwrapped
	private CollectionResource<StorageCatalogConsistencyGroupResource> storageCatalogConsistencyGroups;

	public CollectionResource<StorageCatalogConsistencyGroupResource> getStorageCatalogConsistencyGroups() {
		return storageCatalogConsistencyGroups;
	}

	public void setStorageCatalogConsistencyGroups(
			CollectionResource<StorageCatalogConsistencyGroupResource> storageCatalogConsistencyGroups) {
		this.storageCatalogConsistencyGroups = storageCatalogConsistencyGroups;
	}
}
