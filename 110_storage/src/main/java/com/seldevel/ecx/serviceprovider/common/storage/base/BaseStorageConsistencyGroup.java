/*
 * Base class for consistency groups that fixes the object type to CONSISTENCY_GROUP and passes
 * key, ID, name and storage type to the path-object base. Each operation throws
 * UnsupportedOperationException by default. A storage type overrides only the operations it
 * supports. Because that exception is unchecked, callers of an operation that was not overridden
 * get a runtime failure, not one of the declared storage exceptions.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDestroySnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetSnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;

import java.util.List;

public abstract class BaseStorageConsistencyGroup extends BaseStoragePathObject implements StorageConsistencyGroup {
    /**
     * The object type is fixed here, so a subclass supplies only the unique key, ID, name and
     * storage type.
     */
    public BaseStorageConsistencyGroup(String uniqueKey, String id, String name, String storageType) {
        super(StorageObjectType.CONSISTENCY_GROUP, uniqueKey, id, name, storageType);
    }

    /**
     * Subclasses that take part in the catalog must override this, or building a catalog entry
     * fails at runtime.
     */
    @Override
    public PluginStorageCatalogConsistencyGroup getCatalogObject() {
        throw new UnsupportedOperationException();
    }

    /**
     * The volume argument is ignored here; no per-volume lookup is done unless a subclass provides
     * one.
     */
    @Override
    public StorageSnapshot getSnapshot(StorageVolume volume) throws StorageConnectionException, StorageSnapshotGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * All arguments, the age, instance count, prefix list and params, are ignored until a subclass
     * implements condensing.
     */
    @Override
    public void condense(int ageInDays, int numInstances, List<String> snapshotPrefixes, StorageParams params) throws StorageConnectionException, StorageSnapshotCondenseException {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws before any storage call, so the declared StorageConnectionException can only come
     * from an override.
     */
    @Override
    public void delete() throws StorageConnectionException, StorageConsistencyGroupDeleteException {
        throw new UnsupportedOperationException();
    }

    /**
     * A caller listing volumes gets the unchecked exception rather than an empty list, so an empty
     * result cannot stand for unsupported.
     */
    @Override
    public List<StorageVolume> getVolumes() throws StorageConnectionException, StorageVolumeGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * Adding volumes and removing them by ID are separate overrides; supporting one does not
     * enable the other.
     */
    @Override
    public void addVolume(StorageVolume volume, String name, StoragePool pool, StorageParams params) throws StorageConnectionException, StorageConsistencyGroupAddVolumeException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeVolumes(List<String> volumeIds) throws StorageConnectionException, StorageConsistencyGroupRemoveVolumeException {
        throw new UnsupportedOperationException();
    }

    /**
     * The synchronous snapshot path; the replicate and isAutoDelete arguments are boxed Booleans,
     * so an override must handle null values.
     */
    @Override
    public StorageConsistencyGroupSnapshot createSnapshot(String prefix, Boolean replicate, Boolean isAutoDelete, StorageParams params) throws StorageConnectionException, StorageSnapshotCreateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Lists snapshots only once overridden; it never returns an empty list from this base class.
     */
    @Override
    public List<StorageConsistencyGroupSnapshot> getSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * Both replication methods throw until overridden, including the query taking a session.
     */
    @Override
    public StorageReplicationGroup[] getReplications(StorageSession session) throws StorageConnectionException, StorageReplicationCreateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageReplicationGroup createReplication(String name, String prefix, StoragePool pool, StorageReplication.ReplicationParams options) throws StorageConnectionException, StorageReplicationCreateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Even this boolean query throws rather than answering false, so a subclass must override it
     * before any caller asks whether the group is a replication target.
     */
    @Override
    public boolean isReplicationTarget() {
        throw new UnsupportedOperationException();
    }

    /**
     * The four async snapshot methods default independently; a subclass supporting asynchronous
     * snapshots needs to override all of them, or the unimplemented steps throw at runtime.
     */
    @Override
    public void prepareAsyncSnapshot(String prefix, Boolean replicate, Boolean isAutoDelete, StorageParams params) throws StorageConnectionException, StorageSnapshotPrepareException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageConsistencyGroupSnapshot getAsyncSnapshot() throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes its own params argument, separate from the one passed when the async snapshot was
     * prepared.
     */
    @Override
    public void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageConsistencyGroupDestroySnapshotException {
        throw new UnsupportedOperationException();
    }

    /**
     * Like isReplicationTarget, this throws instead of returning false, so it must be overridden
     * before anyone queries it.
     */
    @Override
    public boolean isIncremental() {
        throw new UnsupportedOperationException();
    }
}
