/*
 * Holds a collection of storage volume resources for JSON output, using the same
 * unwrapped-collection pattern with its own name mix-in listed in @ECMixIn.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, StorageVolumesResourceNameMixin.class })
public class StorageVolumesResource {

    // Because this field is unwrapped, the collection's properties, including its element list,
    // appear at this object's top level rather than under a nested storageVolumes object.
    @JsonUnwrapped
    private CollectionResource<StorageVolumeResource> storageVolumes;

    public CollectionResource<StorageVolumeResource> getStorageVolumes() {
	return storageVolumes;
    }

    public void setStorageVolumes(final CollectionResource<StorageVolumeResource> storageVolumes) {
	this.storageVolumes = storageVolumes;
    }

}
