/*
 * Jackson mix-in that serializes a collection's getElements list under the name storageLuns.
 */
package com.seldevel.ecx.api.storage.resource.lun;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageCatalogLunsResourceNameMixin {
    @JsonProperty("storageLuns")
    List<StorageCatalogLunResource> getElements();
}
