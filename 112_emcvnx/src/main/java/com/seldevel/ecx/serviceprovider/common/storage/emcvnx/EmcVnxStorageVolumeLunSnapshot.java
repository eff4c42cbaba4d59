/*
 * Presents an EMC VNX LUN snapshot as a storage volume, so it can be exposed to hosts and
 * destroyed through the common volume interface. Its identity comes from the wrapped snapshot.
 * Size, server, group, pool, thin provisioning, host access lookup, storage resource and LUN
 * refresh are read from the snapshot's source volume through snapshot.getVolume(). The WWN comes
 * from the snapshot's attachment, and the host access kind is fixed to Snapshot. Snapshot, clone,
 * replication, mount, split, restore and incremental-sync requests throw the matching storage
 * exception, and destroy detaches and destroys the snapshot before removing host access.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.emcvnxprovider.type.BlockHostAccess;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.emcvnx.storageresource.StorageResource;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EmcVnxStorageVolumeLunSnapshot extends EmcVnxStorageVolumeLun {
	/**
	 * Vendor string that getStorageVendor returns for every instance of this class.
	 */
	private static String VENDOR = "DGC";

	/**
	 * The constructor dereferences this snapshot before storing it, so a null argument fails
	 * there; the delegating getters then read through it and its getVolume().
	 */
	private EmcVnxStorageSnapshotLun snapshot;

	public EmcVnxStorageVolumeLunSnapshot(EmcVnxStorageSnapshotLun snapshot) {
		// The key is the snapshot key plus ":VOLUME", so a snapshot keyed K gives the volume key
		// K:VOLUME; the volume id is the snapshot id and the name is the snapshot name.
		super(snapshot.getKey() + ":VOLUME", snapshot.getSnapshotId(), snapshot.getName());
		this.snapshot = snapshot;
	}

	/**
	 * Fixed type tag that identifies this kind of volume as a LUN snapshot.
	 */
	@Override
	public String getStorageVolumeType() {
		return "LUN_SNAPSHOT";
	}

	/**
	 * The server key, storage name, sizes, thin provisioning flag and server group are not stored
	 * here; each call reads them from the source LUN through snapshot.getVolume().
	 */
	@Override
	public String getStorageServerKey() {
		return snapshot.getVolume().getStorageServerKey();
	}

	@Override
	public String getStorageName() {
		return snapshot.getVolume().getStorageName();
	}

	@Override
	public long getSize() {
		return snapshot.getVolume().getSize();
	}

	@Override
	public long getUsedSize() {
		return snapshot.getVolume().getUsedSize();

	}
	
	/**
	 * Leaves the snapshot unchanged and returns 0 for any newSize.
	 */
	@Override
	public long resize(long newSize) 
	{		
		return 0;
	}

	@Override
	public boolean isThinProvisioned() {
		return snapshot.getVolume().isThinProvisioned();
	}

	@Override
	public String getServerGroupKey() {
		return snapshot.getVolume().getServerGroupKey();
	}

	/**
	 * Snapshot lookups on this object throw StorageSnapshotGetException for any id, because a
	 * snapshot volume holds no snapshots of its own; getSnapshots and getSnapshotByName refuse in
	 * the same way.
	 */
	@Override
	public StorageSnapshot getSnapshot(String snapshotId) throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageSnapshotGetException(getStorage(), getServer(), "This volume is a snapshot", null);
	}

	/**
	 * Cloning is refused with StorageVolumeCloneException for every argument combination, and
	 * cloneSnapshot below refuses in the same way.
	 */
	@Override
	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroups, boolean isPermanent,
			boolean isInstantSplit, boolean stretchVolume) throws StorageConnectionException,
			StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		throw new StorageVolumeCloneException(getStorage(), getServer(), "This volume is a snapshot", null);
	}

	public StorageVolume[] cloneSnapshot(StorageSnapshot snapshot, String name, String[] serverGroupKeys,
			boolean isPermanent, boolean isInstantSplit, boolean stretchVolume) throws StorageConnectionException,
			StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException {
		throw new StorageVolumeCloneException(getStorage(), getServer(), "Not supported",
				null);
	}

	@Override
	public void destroy() throws StorageConnectionException, StorageVolumeDestroyException {
		EmcVnxStorage storage = getStorage();
		EmcVnxStorageServer server = getServer();

		try {
			// Detach comes before destroy, and an XSBException at any of these three steps skips
			// the remaining steps and is rethrown as StorageVolumeDestroyException carrying its
			// message, so a failed detach leaves both the snapshot and its host access in place.
			snapshot.detach();
			snapshot.destroy();
			// Runs last, so it is reached only when detach and destroy have both succeeded.
			this.removeHostAccess(null);
		} catch (XSBException e) {
			throw new StorageVolumeDestroyException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Mounting, getting a volume mounter and splitting are each refused with their own exception
	 * type, whatever the arguments.
	 */
	@Override
	public String mount(String path) throws StorageConnectionException, StorageVolumeMountException {
		throw new StorageVolumeMountException(getStorage(), getServer(), "Not supported",
				null);
	}

	@Override
	public StorageVolumeMounter getVolumeMounter() throws StorageConnectionException, StorageVolumeMountException {
		throw new StorageVolumeMountException(getStorage(), getServer(), "Not supported",
				null);
	}

	@Override
	public StorageSplitTask split() throws StorageConnectionException, StorageVolumeSplitException {
		throw new StorageVolumeSplitException(getStorage(), getServer(), "Not supported",
				null);
	}

	/**
	 * The snapshot is reported as the parent, so the object chain runs from this volume to the
	 * snapshot rather than straight to the source LUN.
	 */
	@Override
	public EmcVnxStorageObject getParent() {
		return snapshot;
	}

	/**
	 * Snapshot creation, update and condensing all throw, so no further snapshots can be taken
	 * from this volume through this class.
	 */
	@Override
	public StorageSnapshot createSnapshot(String snapshotName, String storagePoolId, Boolean replicate,
			Boolean isAutoDelete, Boolean stretchVolume, SafeguardParams safeguardParams) throws StorageConnectionException, StorageSnapshotCreateException {
		throw new StorageSnapshotCreateException(getStorage(), getServer(), "This volume is a snapshot", null); 
	}

	@Override
	public StorageSnapshot updateSnapshot(String snapshotId, Map<String, Object> updateParams)
			throws StorageConnectionException, StorageSnapshotUpdateException {
		throw new StorageSnapshotUpdateException(getStorage(), getServer(), "Not implemented", null);

	}

	@Override
	public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes)
			throws StorageConnectionException, StorageSnapshotCondenseException {
		throw new StorageSnapshotCondenseException(getStorage(), getServer(), "This volume is a snapshot", null);
	}

	/** 
	 * @param snapshotPrefixes snapshot name prefixes
	 * @throws StorageConnectionException 
	 * @throws StorageSnapshotCondenseException 
	 */
	public void condenseSnapshots(List<String> snapshotPrefixes, long condenseTime)
			throws StorageConnectionException, StorageSnapshotCondenseException {
		throw new StorageSnapshotCondenseException(getStorage(), getServer(), "This volume is a snapshot", null);
	}

	@Override
	public StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
		throw new StorageSnapshotGetException(getStorage(), getServer(), "This volume is a snapshot", null);
	}

	/**
	 * Both unmount calls throw StorageVolumeUnmountException, which matches mount, since mount
	 * never succeeds here.
	 */
	@Override
	public void unmountCifs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException {
		throw new StorageVolumeUnmountException(getStorage(), getServer(), "Not supported",
				null);
	}

	@Override
	public void unmountNfs(String path) throws StorageConnectionException, StorageVolumeUnmountException {
		throw new StorageVolumeUnmountException(getStorage(), getServer(), "Not supported",
				null);
	}

	/**
	 * File restore from this volume is refused with StorageFileRestoreException.
	 */
	@Override
	public StorageFileRestoreStatus[] restoreFile(String name, String[] sourcePaths, String[] destinationPaths,
			StorageVolume targetVolume) throws StorageConnectionException, StorageFileRestoreException {
		throw new StorageFileRestoreException(getStorage(), getServer(), "This volume is a snapshot", null);

	}

	/**
	 * Returns null, so callers that ask for a restore helper get no object and must check for
	 * null.
	 */
	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {
		return null;
	}

	/**
	 * Read from the snapshot's attachment, not from the source LUN as most of the other getters
	 * are.
	 */
	@Override
	String getWwn() {
		return snapshot.getAttachedWWN();
	}
	
	/**
	 * Host access entries are built by the source LUN, with the host, mask and add flag passed
	 * through unchanged.
	 */
	@Override
	List<BlockHostAccess> getBlockHostAccess(EMCVNXHost host, EMCVNXGlobalEnum.HostLUNAccessEnum mask, Boolean isAdd) {
		return snapshot.getVolume().getBlockHostAccess(host, mask, isAdd);
	}
	
	/**
	 * Always Snapshot for this class.
	 */
	@Override
	EMCVNXGlobalEnum.HostLUNAccessEnum getHostLUNAccessEnum() {
		return EMCVNXGlobalEnum.HostLUNAccessEnum.Snapshot;
	}
	
	@Override
	StorageResource getStorageResource() {
		return snapshot.getVolume().getStorageResource();
	}
	
	/**
	 * Refreshing LUN data refreshes the source LUN, because the delegating getters read their
	 * values from that LUN.
	 */
	@Override
	void updateLun() throws StorageConnectionException {
		snapshot.getVolume().updateLun();
	}
	
	@Override
	String getNativeStorageResourceId() {
		return snapshot.getVolume().getNativeStorageResourceId();
	}

	@Override
	public StorageVolume.StorageIncVolumeInfo createIncSnapshot(String snapshotName, String storageIncPoolId, String incSnapPrefix) throws StorageConnectionException,
			StorageSnapshotCreateException {
		throw new StorageSnapshotCreateException(getStorage(), getServer(), "This volume is a snapshot", null);
	}

	/**
	 * Builds the catalog entry from this volume itself, with null as the second argument, together
	 * with the storage and server it resolves.
	 */
	@Override
	public PluginStorageCatalogVolume getCatalogObject() {
		return StorageCatalogUtil.getVolumeCatalogObject(this, null, this.getStorage(), this.getServer());
	}	
	
  /**
   * Gets the storagePool ID
   */
  public String getStoragePoolId()
  {
    // The pool is the source LUN's pool, read again on each call.
    return snapshot.getVolume().getStoragePoolId();
  }

	/**
	 * Listing and creating replications both throw, whatever session or options are passed.
	 */
	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session) throws StorageConnectionException, StorageReplicationGetException {
		throw new StorageReplicationGetException(getStorage(), getServer(), "This volume is a snapshot", null);
	}

	@Override
	public StorageReplicationVolume createReplication(String name, String prefix, StoragePool pool,
			StorageVolume targetVolume, StorageReplication.ReplicationParams options) throws StorageConnectionException, StorageReplicationCreateException {
		throw new StorageReplicationCreateException(getStorage(), getServer(), "This volume is a snapshot", null);
	}
	
	@Override
	public String getStorageVendor() {
		return VENDOR;
	}

	public StorageSnapshot getSnapshotByName(String snapshotName) throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageSnapshotGetException(getStorage(), getServer(), "This volume is a snapshot", null);
	}

	/**
	 * Builds a new Date on each call, so the reported creation time is the moment of the call
	 * rather than a stored value.
	 */
	@Override
	public Date getCreationTime() {
		return new Date();
	}

	/**
	 * Returns false for every session without contacting storage.
	 */
	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session) throws StorageConnectionException,
			StorageReplicationGetException {
		return false;
	}

	/**
	 * Incremental snapshot creation, sync and the mapping check all throw; the mapping check
	 * signals through StorageConnectionException, the only checked exception its signature allows.
	 */
	@Override
	public StorageVolume.StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName, String incStoragePoolId,
			String incSnapPrefix) throws StorageConnectionException, StorageSnapshotCreateException {
		throw new StorageSnapshotCreateException(getStorage(), getServer(), "Not implemented", null);
	}
	
	@Override
	public void StorageIncSnapshotSync(String incSnapshotId, String storagePoolId, String incSnapPrefix) throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new StorageIncSnapshotSyncException(getStorage(), getServer(), "Not implemented", null);
	}
	
	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix) throws StorageConnectionException {
		throw new StorageConnectionException(getStorage(), getServer(), "Not implemented", null);
	}
	
	@Override
	public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists, String incSnapPrefix) throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new StorageIncSnapshotSyncException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public void waitForSyncToComplete(String fcMappingId, boolean isalreadyExists, String incSnapPrefix) throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new StorageIncSnapshotSyncException(getStorage(), getServer(), "Not supported", null);
	}

	/**
	 * Each step of the async snapshot sequence (prepare, start, get and destroy) is refused with
	 * the exception type that matches that step.
	 */
	@Override
	public void prepareAsyncSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete, 
			Boolean stretchVolume, StorageParams params, SafeguardParams safeguardParams) throws StorageConnectionException, StorageSnapshotPrepareException {
		throw new StorageSnapshotPrepareException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {
		throw new StorageSnapshotStartException(getStorage(), getServer(), "Not implemented", null);
	}

	public StorageSnapshot getAsyncSnapshot() throws StorageConnectionException, StorageSnapshotGetException {
		throw new StorageSnapshotGetException(getStorage(), getServer(), "Not implemented", null);
	}

	@Override
	public void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageSnapshotDestroyException {
		throw new StorageSnapshotDestroyException(getStorage(), getServer(), "Not implemented", null);
		
	}
	
	/**
	 * Both offload lookups return null for any arguments rather than an empty result, so callers
	 * must treat null as "no snapshot".
	 */
	public StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId) {
		return null;
	}
	
	public List<StorageSnapshot> isCloudSnapshot(String snapshotName, String offloadTarget) {
		return null;
	}

}
