/*
 * Holds the collection of replication resources built by StorageReplicationsResourceAssembler, and
 * JsonUnwrapped flattens it into the JSON. ECMixIn lists CollectionResource together with
 * StorageReplicationsResourceNameMixin.
 */
package com.seldevel.ecx.api.storage.resource.replication;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, StorageReplicationsResourceNameMixin.class})
public class StorageReplicationsResource {
    @JsonUnwrapped
    private CollectionResource<StorageReplicationResource> storageReplications;

    public CollectionResource<StorageReplicationResource> getStorageReplications() {
        return storageReplications;
    }

    public void setStorageReplications(CollectionResource<StorageReplicationResource> storageReplications) {
        this.storageReplications = storageReplications;
    }

}
