/*
 * Base class for consistency group snapshots that fixes the object type to
 * CONSISTENCY_GROUP_SNAPSHOT. Catalog lookup, listing the per-volume snapshots and destroy all
 * throw UnsupportedOperationException by default. A subclass overrides the ones its storage
 * supports.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;

import java.util.List;

public abstract class BaseStorageConsistencyGroupSnapshot extends BaseStoragePathObject implements StorageConsistencyGroupSnapshot {
    /**
     * The object type passed to the base is constant, so every subclass instance reports itself as
     * a consistency group snapshot.
     */
    public BaseStorageConsistencyGroupSnapshot(String uniqueKey, String id, String name, String storageType) {
        super(StorageObjectType.CONSISTENCY_GROUP_SNAPSHOT, uniqueKey, id, name, storageType);
    }

    /**
     * The return type is the plugin catalog snapshot type, so an override must build that type,
     * not a plain catalog object.
     */
    @Override
    public PluginStorageCatalogConsistencyGroupSnapshot getCatalogObject() {
        throw new UnsupportedOperationException();
    }

    /**
     * The storageParams argument is ignored until overridden; callers get an unchecked exception,
     * not an empty list.
     */
    @Override
    public List<StorageSnapshot> getVolumeSnapshots(StorageParams storageParams) throws StorageConnectionException, StorageSnapshotGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * The declared checked exceptions can only come from an override; this default fails before
     * reaching the storage.
     */
    @Override
    public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException {
        throw new UnsupportedOperationException();
    }
}
