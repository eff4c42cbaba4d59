/*
 * Holds a collection of catalog LUN resources for JSON output. JsonUnwrapped flattens the
 * collection's fields into this object, and the name mix-in listed in ECMixIn serializes its
 * element list as storageLuns.
 */
package com.seldevel.ecx.api.storage.resource.lun;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, StorageCatalogLunsResourceNameMixin.class, StorageCatalogLun.class, DTOProviderBaseTypeIgnoreMixin.class})
public class StorageCatalogLunsResource {
    
    // When this is null, Jackson writes nothing for the unwrapped part.
    @JsonUnwrapped
    private CollectionResource<StorageCatalogLunResource> storageCatalogLuns;

    /**
     * @return the storageCatalogLuns
     */
    public CollectionResource<StorageCatalogLunResource> getStorageCatalogLuns() {
        return storageCatalogLuns;
    }

    /**
     * @param storageCatalogLuns the storageCatalogLuns to set
     */
    public void setStorageCatalogLuns(CollectionResource<StorageCatalogLunResource> storageCatalogLuns) {
        this.storageCatalogLuns = storageCatalogLuns;
    }

}
