/*
 * Holds the server-scoped LUN collection for JSON output, flattened with JsonUnwrapped. Its
 * ECMixIn list matches the catalog collection's, except that StorageLunsResourceNameMixin replaces
 * the catalog name mix-in.
 */
package com.seldevel.ecx.api.storage.resource.lun;

import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, StorageLunsResourceNameMixin.class, StorageCatalogLun.class, DTOProviderBaseTypeIgnoreMixin.class})
public class StorageLunsResource {
    
    // The element type is StorageLunResource, the subclass that toResource builds.
    @JsonUnwrapped
    private CollectionResource<StorageLunResource> storageLuns;

    /**
     * @return the storageLuns
     */
    public CollectionResource<StorageLunResource> getStorageLuns() {
        return storageLuns;
    }

    /**
     * @param storageLuns the storageLuns to set
     */
    public void setStorageLuns(CollectionResource<StorageLunResource> storageLuns) {
        this.storageLuns = storageLuns;
    }

}
