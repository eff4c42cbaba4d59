/*
 * Holds a collection of pool resources that Jackson flattens into this object through
 * JsonUnwrapped. ECMixIn lists CollectionResource together with StoragePoolsResourceNameMixin,
 * whose getElements signature carries JsonProperty("storagePools").
 */
package com.seldevel.ecx.api.storage.resource.pool;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, StoragePoolsResourceNameMixin.class})
public class StoragePoolsResource {
    @JsonUnwrapped
    private CollectionResource<StoragePoolResource> storagePools;

    public CollectionResource<StoragePoolResource> getStoragePools() {
        return storagePools;
    }

    public void setStoragePools(CollectionResource<StoragePoolResource> storagePools) {
        this.storagePools = storagePools;
    }

}
