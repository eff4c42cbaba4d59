/*
 * Gives per-volume replication objects a shared base. The constructor registers each instance with
 * the path-object superclass as a REPLICATION_VOLUME. Every replication operation, status query
 * and accessor here throws UnsupportedOperationException until a subclass overrides it. The
 * methods mirror the group variant but work with single volumes and snapshots instead of
 * consistency groups. They add delete, update, progress, status and catalog access.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;

public abstract class BaseStorageReplicationVolume extends BaseStoragePathObject implements StorageReplicationVolume
{

	/**
	 * The object type is fixed to REPLICATION_VOLUME. The four strings go to the superclass
	 * unchanged.
	 */
	public BaseStorageReplicationVolume(final String givenUniqueKey,
	   final String givenId, final String givenName,
	   final String givenStorageType) {
		super(StorageObjectType.REPLICATION_VOLUME, givenUniqueKey, givenId,
		   givenName, givenStorageType);
	}

	/**
	 * The asynchronous prepare, start and get-snapshot steps share no state in this class. A
	 * subclass that supports asynchronous replication must override all three for them to be used
	 * together.
	 */
	@Override
	public void prepareAsyncSnapshotReplication(
	   StorageReplication.ReplicationParams replicationParams,
	   String suffix, StorageParams storageParams) throws StorageConnectionException, StorageReplicationPrepareException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startAsyncSnapshotReplication()
	   throws StorageConnectionException, StorageReplicationStartException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageSnapshot getAsyncReplicationSnapshot()
	   throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Starts replication from a snapshot that the caller already holds, rather than from the
	 * suffix and parameters used by the group variant. It throws here for any argument.
	 */
	@Override
	public void startSnapshotReplication(final StorageSnapshot sourceSnapshot)
	   throws StorageConnectionException, StorageReplicationStartException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume getSource() {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolume getTarget() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The deleteReplica flag and the update parameters are ignored here, because both methods
	 * throw before reading them.
	 */
	@Override
	public void delete(final boolean deleteReplica)
	   throws StorageConnectionException, StorageReplicationDeleteException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void update(StorageReplication.ReplicationParams replicationParams)
	   throws StorageConnectionException, StorageReplicationUpdateException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Progress is measured against a consistency-group snapshot even for a single volume.
	 */
	@Override
	public StorageReplication.Progress progress(
	   StorageConsistencyGroupSnapshot snapshot)
	   throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplication.Status getStatus() {
		throw new UnsupportedOperationException();
	}

	/**
	 * isProgressSupported throws rather than returning false. On a subclass that does not override
	 * it, even this check ends in UnsupportedOperationException.
	 */
	@Override
	public boolean isProgressSupported() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The narrower return type, the replication catalog class, is kept by any override.
	 */
	@Override
	public PluginStorageCatalogReplication getCatalogObject() {
		throw new UnsupportedOperationException();
	}

}
