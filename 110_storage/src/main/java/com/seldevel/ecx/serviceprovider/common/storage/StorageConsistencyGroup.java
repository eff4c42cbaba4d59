/*
 * Defines a consistency group in the path tree: its volumes, snapshots, replications and the
 * condensing of old snapshots. A snapshot is taken either at once through createSnapshot or in two
 * steps, prepareAsyncSnapshot and then a startAsyncSnapshot overload. No start overload takes a
 * snapshot id, so an implementation must keep what prepare was given until the start. The defaults
 * for a start with parameters or sessions fall back to the parameterless start. Each method that
 * declares exceptions names StorageConnectionException beside an operation-specific one.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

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

public interface StorageConsistencyGroup extends StoragePathObject {

	public PluginStorageCatalogConsistencyGroup getCatalogObject();

	@Deprecated
	public StorageSnapshot getSnapshot(StorageVolume endpriointVolume) throws StorageConnectionException, StorageSnapshotGetException;

	/**
	 * Takes a backup id, a time to live and a list of invalid snapshot ids, and returns nothing,
	 * so a failure shows only as StorageSnapshotCondenseException.
	 */
	public abstract void condense(int backupId, int timeToLive, List<String> invalidSnapshotIds, StorageParams params)
			throws StorageConnectionException, StorageSnapshotCondenseException;

	public void delete() throws StorageConnectionException, StorageConsistencyGroupDeleteException;

	public List<StorageVolume> getVolumes() throws StorageConnectionException, StorageVolumeGetException;

	public void addVolume(StorageVolume volume, String reservationName, StoragePool targetPool, StorageParams params)
			throws StorageConnectionException, StorageConsistencyGroupAddVolumeException;

	public void removeVolumes(List<String> volumesToRemove)
			throws StorageConnectionException, StorageConsistencyGroupRemoveVolumeException;

	/**
	 * readOnly and isAutoSnapshot are boxed, so callers may pass null and implementations have to
	 * handle it.
	 */
	public StorageConsistencyGroupSnapshot createSnapshot(String snapshotId, Boolean readOnly, Boolean isAutoSnapshot, StorageParams params)
			throws StorageConnectionException, StorageSnapshotCreateException;

	public List<StorageConsistencyGroupSnapshot> getSnapshots()
			throws StorageConnectionException, StorageSnapshotGetException;

	public StorageReplicationGroup[] getReplications(StorageSession session)
			throws StorageConnectionException, StorageReplicationCreateException;

	public StorageReplicationGroup createReplication(String replicationId, String poolName, StoragePool destPool, StorageReplication.ReplicationParams params)
			throws StorageConnectionException, StorageReplicationCreateException;

	public boolean isReplicationTarget();
	
	/**
	 * stunSnapshot and isReadOnly are boxed and may be null. The snapshot id given here is the
	 * only one the later start can use.
	 */
	public void prepareAsyncSnapshot(String snapshotId, Boolean stunSnapshot, Boolean isReadOnly, StorageParams params)
			throws StorageConnectionException, StorageSnapshotPrepareException;
	public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException;

	/** Starts the prepared snapshot with these parameters; the default ignores them. */
	default void startAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageSnapshotStartException {
		startAsyncSnapshot();
	}

	/** Starts the prepared snapshot on sessions opened ahead; the default ignores them. */
	default void startAsyncSnapshot(Object earlyVserverSessions) throws StorageConnectionException, StorageSnapshotStartException {
		startAsyncSnapshot();
	}

	/** When the group was created (ms since the epoch); 0 where the storage does not tell. */
	default long getTimeCreated() {
		return 0;
	}

	/** The offload targets configured on the group; null for a group with no offload support. */
	default Object getConfiguredOffloadTargets() {
		return null;
	}

	/** Names the offload target the next snapshot goes to; a group with no offload support ignores it. */
	default void setOffloadTarget(String offloadTargetName) {
	}
	public StorageConsistencyGroupSnapshot getAsyncSnapshot() throws StorageConnectionException, StorageConsistencyGroupGetSnapshotException;
    public void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageConsistencyGroupDestroySnapshotException;

	boolean isIncremental();

}
