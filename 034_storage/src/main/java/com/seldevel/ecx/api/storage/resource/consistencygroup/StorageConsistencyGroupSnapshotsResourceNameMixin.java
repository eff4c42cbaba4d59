/*
 * Jackson mixin signature that gives the collection's getElements list the JSON name
 * storageConsistencyGroupSnapshots.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageConsistencyGroupSnapshotsResourceNameMixin {

    @JsonProperty("storageConsistencyGroupSnapshots")
    List<StorageConsistencyGroupSnapshotResource> getElements();
}
