/*
 * Spring service that turns provider storage types into API resources. It copies id, display name,
 * version and image URL into a StorageTypeResource. toResources maps a list element by element and
 * keeps the input order.
 */
package com.seldevel.ecx.api.storage.resource.provider;

import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class StorageTypeResourceAssembler {

    public StorageTypeResource toResource(StorageType storageType) {
        return new StorageTypeResource(storageType.getId(), storageType.getDisplayName(), storageType.getVersion(),
                storageType.getImageUrl());
    }

    /**
     * An empty input gives a new, empty ArrayList; a null input throws NullPointerException in the
     * for-each loop.
     */
    public List<StorageTypeResource> toResources(List<StorageType> storageTypes) {
        List<StorageTypeResource> resources = new ArrayList<StorageTypeResource>();

        for (StorageType storageType : storageTypes) {
            resources.add(toResource(storageType));
        }

        return resources;
    }

}
