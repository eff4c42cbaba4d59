package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * StorageCatalogVolumesResource class.
 * 
 */
@ECDefaultVisibility
@ECMixIn(classes = {
        CollectionResource.class,
        StorageCatalogVolumesResourceNameMixin.class,
        StorageCatalogVolume.class,
        DTOProviderBaseIgnoreMixin.class})
public class StorageCatalogVolumesResource extends BaseResourcesSupport {

    /** The storage catalog volumes. */
    @JsonUnwrapped
    private CollectionResource<StorageCatalogVolumeResource> storageCatalogVolumes;

    /**
     * Gets the storage catalog volumes.
     *
     * @return the storage catalog volumes
     */
    public CollectionResource<StorageCatalogVolumeResource> getStorageCatalogVolumes() {
        // The collection is @JsonUnwrapped, so its properties appear directly on this resource
        // instead of under a storageCatalogVolumes key.
        return storageCatalogVolumes;
    }

    /**
     * Sets the storage catalog volumes.
     *
     * @param storageCatalogVolumes the new storage catalog volumes
     */
    public void setStorageCatalogVolumes(CollectionResource<StorageCatalogVolumeResource> storageCatalogVolumes) {
        // Because of @JsonUnwrapped, a null collection adds no properties to the output.
        this.storageCatalogVolumes = storageCatalogVolumes;
    }

}
