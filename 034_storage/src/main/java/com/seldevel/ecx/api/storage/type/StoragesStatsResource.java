/*
 * Holds a list of StorageResource entries; ignoreUnknown lets JSON with extra properties be read
 * into it without a deserialization failure.
 */
package com.seldevel.ecx.api.storage.type;

import com.seldevel.ecx.api.storage.resource.StorageResource;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class  StoragesStatsResource {
    private List<StorageResource> storages;

    public List<StorageResource> getStorages() {
        return storages;
    }

    public void setStorages(List<StorageResource> storages) {
        this.storages = storages;
    }
}
