/*
 * Keeps non-null storages whose type equals the given type while ignoring case; a storage with no
 * type, or a null matching type, never matches.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.filter.StorageFilter;

class StorageTypeFilter implements StorageFilter {

    private final String matchingType;

    public StorageTypeFilter(String matchingType) {
        this.matchingType = matchingType;
    }

    @Override
    public boolean test(Storage input) {
        return input != null
                && input.getStorageType() != null
                && input.getStorageType().equalsIgnoreCase(matchingType);
    }
}
