/*
 * Base class for storage hosts that fixes the object type to HOST. Each host operation throws
 * UnsupportedOperationException by default: the server group check, LUN mapping, the transport
 * checks, catalog lookup and destroy. A subclass overrides the operations its storage supports.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;

import java.util.Map;

public abstract class BaseStorageHost extends BaseStoragePathObject implements StorageHost {
    /**
     * Sets the object type to HOST and passes key, ID, name and storage type through to the
     * path-object base.
     */
    public BaseStorageHost(String uniqueKey, String id, String name, String storageType) {
        super(StorageObjectType.HOST, uniqueKey, id, name, storageType);
    }

    /**
     * Throws rather than returning false, so a caller cannot treat an unimplemented check as no
     * match.
     */
    @Override
    public boolean isServerGroup(String serverGroupKey) {
        throw new UnsupportedOperationException();
    }

    /**
     * The boxed Integer lun may be null in callers' use; any override must decide how to handle
     * that, since this default ignores it.
     */
    @Override
    public void mapLun(StorageLun storageLun, Integer lun) throws StorageConnectionException, StorageHostLunMapException {
        throw new UnsupportedOperationException();
    }

    /**
     * isFc and isIcsi both throw until overridden, so neither transport can be assumed from the
     * default.
     */
    @Override
    public boolean isFc() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isIcsi() {
        throw new UnsupportedOperationException();
    }

    /**
     * The return type is narrowed to the plugin catalog host type, which an override must produce.
     */
    @Override
    public PluginStorageCatalogHost getCatalogObject() {
        throw new UnsupportedOperationException();
    }

    /**
     * The deleteParams map is ignored here; an override chooses which entries it reads.
     */
    @Override
    public void destroy(Map<String, Object> deleteParams) throws StorageConnectionException, StorageHostDestroyException {
        throw new UnsupportedOperationException();
    }
}
