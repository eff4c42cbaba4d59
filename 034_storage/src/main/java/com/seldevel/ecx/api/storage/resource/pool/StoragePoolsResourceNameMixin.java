/*
 * Jackson mix-in signature that maps a collection's getElements output to the JSON property
 * "storagePools" instead of the getter's default name.
 */
package com.seldevel.ecx.api.storage.resource.pool;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StoragePoolsResourceNameMixin {

    @JsonProperty("storagePools")
    public List<StoragePoolResource> getElements();

}
