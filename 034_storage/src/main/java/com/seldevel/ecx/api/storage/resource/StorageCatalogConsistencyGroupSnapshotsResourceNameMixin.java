/*
 * Jackson mix-in that gives the snapshot collection's getElements the JSON name
 * "storageConsistencyGroupSnapshots".
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageCatalogConsistencyGroupSnapshotsResourceNameMixin {
	@JsonProperty("storageConsistencyGroupSnapshots")
	List<StorageCatalogConsistencyGroupSnapshotResource> getElements();
}
