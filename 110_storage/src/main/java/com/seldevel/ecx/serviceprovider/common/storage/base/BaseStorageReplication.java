/*
 * Base class for replications that fixes the object type to REPLICATION. Delete, update, progress
 * lookup, status, the progress-support check and catalog object each throw
 * UnsupportedOperationException by default. A subclass overrides what its storage supports.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;

public abstract class BaseStorageReplication extends BaseStoragePathObject implements StorageReplication {
    /**
     * Passes the constant REPLICATION type with the key, ID, name and storage type to the
     * path-object base.
     */
    public BaseStorageReplication(String uniqueKey, String id, String name, String storageType) {
        super(StorageObjectType.REPLICATION, uniqueKey, id, name, storageType);
    }

    /**
     * The deleteReplica flag is ignored here; an override decides whether the replica is removed
     * along with the relationship.
     */
    @Override
    public void delete(boolean deleteReplica) throws StorageConnectionException, StorageReplicationDeleteException {
        throw new UnsupportedOperationException();
    }

    /**
     * ReplicationParams is the nested type from StorageReplication, the same one used when
     * creating a replication from a consistency group.
     */
    @Override
    public void update(ReplicationParams options) throws StorageConnectionException, StorageReplicationUpdateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Despite its name, the snapshotId argument is a consistency group snapshot object; it is
     * ignored until an override uses it.
     */
    @Override
    public Progress progress(StorageConsistencyGroupSnapshot snapshotId) throws StorageConnectionException, StorageReplicationGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns no default Status; callers get an unchecked exception until a subclass reports one.
     */
    @Override
    public Status getStatus() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws rather than returning false, so a caller that checks this before calling progress
     * still fails unless it is overridden.
     */
    @Override
    public boolean isProgressSupported() {
        throw new UnsupportedOperationException();
    }

    /**
     * The return type is narrowed to the plugin catalog replication type, which an override must
     * construct.
     */
    @Override
    public PluginStorageCatalogReplication getCatalogObject() {
        throw new UnsupportedOperationException();
    }
}
