/*
 * Holds a collection of storage consistency groups for JSON output by wrapping a
 * CollectionResource. The ECMixIn annotation pairs CollectionResource with
 * StorageConsistencyGroupsResourceNameMixin. The wrapped value stays null until the setter has
 * been called.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Represents a collection of storage consistency groups.
 * 
 */
@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class, StorageConsistencyGroupsResourceNameMixin.class})
public class StorageConsistencyGroupsResource {

    // Jackson writes this collection's properties inline in this object, so no
    // storageConsistencyGroups wrapper key is produced.
    @JsonUnwrapped
    private CollectionResource<StorageConsistencyGroupResource> storageConsistencyGroups;

    public CollectionResource<StorageConsistencyGroupResource> getStorageConsistencyGroups() {
        return storageConsistencyGroups;
    }

    public void setStorageConsistencyGroups(CollectionResource<StorageConsistencyGroupResource> storageConsistencyGroups) {
        this.storageConsistencyGroups = storageConsistencyGroups;
    }

}
