/*
 * Marks getElements with @JsonProperty so that, as a mix-in, the volume list serializes as
 * "storageVolumes".
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageVolumesResourceNameMixin {

    @JsonProperty("storageVolumes")
    List<StorageVolumeResource> getElements();

}
