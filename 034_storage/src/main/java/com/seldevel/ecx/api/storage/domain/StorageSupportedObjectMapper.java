/*
 * Resolves a resource type to the value StorageIndexStore put under that name in its
 * supported-object map during init; unknown types give null.
 */
package com.seldevel.ecx.api.storage.domain;

import com.seldevel.ecx.resource.association.name.catalog.SupportedObjectMapper;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;

import java.util.Map;

public class StorageSupportedObjectMapper implements SupportedObjectMapper {

    private final StorageIndexStore store;

    public StorageSupportedObjectMapper(StorageIndexStore store) {
        this.store = store;
    }

    /**
     * Reads the map's values as DTOBase without a checked cast.
     */
    @SuppressWarnings("unchecked")
    @Override
    public DTOBase from(String resourceType) {
        Map<String, DTOBase> supportedObjectMap = store.getSupportedObjectMap();
        return supportedObjectMap.get(resourceType);
    }
}
