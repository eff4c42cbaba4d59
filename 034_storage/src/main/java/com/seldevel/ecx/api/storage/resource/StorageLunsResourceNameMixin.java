/*
 * Jackson mix-in that writes a collection's element list of catalog LUNs under the name
 * storageLuns.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageLunsResourceNameMixin {
    @JsonProperty("storageLuns")
    List<StorageCatalogLunResource> getElements();
}
