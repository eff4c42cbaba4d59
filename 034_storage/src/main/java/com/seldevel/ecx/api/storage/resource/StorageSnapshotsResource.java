/*
 * Holds a collection of storage snapshot resources for JSON output. The collection's fields are
 * written inline on this object, and the name mix-in listed in the ECMixIn annotation gives its
 * element list the key storageSnapshots instead of elements.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageSnapshotsResourceNameMixin.class, StorageCatalogSnapshot.class, DTOProviderBaseTypeIgnoreMixin.class })
public class StorageSnapshotsResource {
	
	// Without unwrapping, the collection's fields would be nested under a storageSnapshots object.
	@JsonUnwrapped
	private CollectionResource<StorageSnapshotResource> storageSnapshots;

	public CollectionResource<StorageSnapshotResource> getStorageSnapshots() {
		return storageSnapshots;
	}

	public void setStorageSnapshots(
			CollectionResource<StorageSnapshotResource> storageSnapshots) {
		this.storageSnapshots = storageSnapshots;
	}

}
