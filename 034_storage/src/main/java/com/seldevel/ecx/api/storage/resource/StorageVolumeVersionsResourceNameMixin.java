/*
 * Declares getElements with @JsonProperty so that, as a Jackson mix-in, the element list
 * serializes as "versions".
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageVolumeVersionsResourceNameMixin {

    @JsonProperty("versions")
    List<StorageCatalogVolumeResource> getElements();

}
