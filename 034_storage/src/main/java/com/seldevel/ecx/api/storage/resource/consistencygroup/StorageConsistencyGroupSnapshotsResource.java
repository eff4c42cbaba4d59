/*
 * Holds a page of storage consistency group snapshots for JSON output by wrapping a
 * CollectionResource. The ECMixIn annotation pairs CollectionResource with the name mixin, whose
 * getElements carries the property name storageConsistencyGroupSnapshots.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Represents a collection of storage consistency group snapshots.
 * 
 */
@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class, StorageConsistencyGroupSnapshotsResourceNameMixin.class})
public class StorageConsistencyGroupSnapshotsResource {

    // Jackson writes this collection's properties directly into the enclosing object, so the field
    // name itself does not appear as a key.
    @JsonUnwrapped
    private CollectionResource<StorageConsistencyGroupSnapshotResource> storageConsistencyGroupSnapshots;

    // May return null until the setter has been called.
    public CollectionResource<StorageConsistencyGroupSnapshotResource> getStorageConsistencyGroupSnapshots() {
        return storageConsistencyGroupSnapshots;
    }

    public void setStorageConsistencyGroupSnapshots(CollectionResource<StorageConsistencyGroupSnapshotResource> storageConsistencyGroupSnapshots) {
        this.storageConsistencyGroupSnapshots = storageConsistencyGroupSnapshots;
    }

}
