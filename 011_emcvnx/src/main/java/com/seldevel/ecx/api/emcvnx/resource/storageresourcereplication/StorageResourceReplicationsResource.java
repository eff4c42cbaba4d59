/*
 * Wraps a paged collection of replication resources for serialization. @JsonUnwrapped places the
 * collection's properties directly in this object, and the listed name mixin gives its elements
 * the key storageResourceReplications.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageResourceReplicationsResourceNameMixin.class, EMCVNXStorageResourceReplication.class, DTOProviderBaseTypeIgnoreMixin.class })
public class StorageResourceReplicationsResource { 
    // Built by ResourceUtility.buildCollectionResource in the collection assembler, which supplies
    // the elements, the links and the query options. The getter returns null until the setter is
    // called.
    @JsonUnwrapped
    private CollectionResource<StorageResourceReplicationResource> storageResourceReplications;

    /**
     * @return the storageResourceReplications
     */
    public CollectionResource<StorageResourceReplicationResource> getStorageResourceReplications() {
        return storageResourceReplications;
    }

    /**
     * @param storageResourceReplications the storageResourceReplications to set
     */
    public void setStorageResourceReplications(CollectionResource<StorageResourceReplicationResource> storageResourceReplications) {
        this.storageResourceReplications = storageResourceReplications;
    }
}
