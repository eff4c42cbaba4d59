/*
 * Base class for storage pools that fixes the object type to POOL. Free space, size, catalog
 * object and pool ID each throw UnsupportedOperationException until a subclass overrides them.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogPool;

public abstract class BaseStoragePool extends BaseStoragePathObject implements StoragePool {
    public BaseStoragePool(String uniqueKey, String id, String name, String storageType) {
        super(StorageObjectType.POOL, uniqueKey, id, name, storageType);
    }

    /**
     * Throws instead of returning 0, so an unimplemented pool cannot look full or empty to a
     * caller comparing free space with size.
     */
    @Override
    public long getFreeSpace() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PluginStorageCatalogPool getCatalogObject() {
        throw new UnsupportedOperationException();
    }

    /**
     * Separate from the ID given to the constructor; an override decides what value it returns.
     */
    @Override
    public String getStoragePoolId() {
        throw new UnsupportedOperationException();
    }
}
