/*
 * Mixin declaring that the collection's element list getter is serialized under the JSON name
 * storageSnapshots.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageCatalogSnapshotsResourceNameMixin {

	@JsonProperty("storageSnapshots")
	List<StorageCatalogSnapshotResource> getElements();
}
