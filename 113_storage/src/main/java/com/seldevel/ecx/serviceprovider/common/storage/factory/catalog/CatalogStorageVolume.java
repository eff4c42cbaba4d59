/*
 * Presents a volume record read from the storage catalog as a StorageVolume, so a catalog entry
 * can be passed to code that expects a live volume. Descriptive getters forward to the wrapped
 * StorageCatalogVolume. Most operations that would act on storage, such as resize, snapshot,
 * clone, mount, split, restore, replication and incremental sync, throw their matching checked
 * exception without doing any work. A few members return fixed values or null, and
 * waitForSyncToComplete returns at once. The wrapped record is assigned only in the constructor,
 * so every forwarded read goes to that same object.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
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
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogStorageVolume extends StorageObjectImpl implements
		StorageVolume {

	/**
	 * Used only by isRevertSupported, which logs each call at info level.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(CatalogStorageVolume.class);

	/**
	 * Catalog record behind every forwarded getter; reads go straight to it, so they reflect its
	 * state at the time of each call.
	 */
	private StorageCatalogVolume volume;

	public CatalogStorageVolume(StorageCatalogVolume volume) {
		// Builds the object key as "catalog:" + storage id + ":" + server id + ":" + volume id;
		// for storage "s1", server "srv2" and volume "v3" that gives "catalog:s1:srv2:v3". The
		// volume must be non-null, because its getters run while the superclass arguments are
		// built, and a null record fails with NullPointerException before the field is set.
		super("catalog:" + volume.getStorageId() + ":"
				+ volume.getStorageServerId() + ":"
				+ volume.getStorageVolumeId(), volume.getStorageVolumeId(),
				volume.getName(), volume.getStorageType());
		this.volume = volume;
	}

	@Override
	public String getStorageType() {
		// Reads the type from the record on each call instead of using the value handed to the
		// superclass at construction.
		return this.volume.getStorageType();
	}

	@Override
	public String getStorageId() {
		return this.volume.getStorageId();
	}

	@Override
	public String getStorageServerId() {
		return this.volume.getStorageServerId();
	}

	@Override
	public StorageCatalogVolume getCatalogObject() {
		return this.volume;
	}

	@Override
	public String getStorageVolumeType() {
		return this.volume.getStorageVolumeType();
	}

	@Override
	public String getStorageServerKey() {
		// Returns null, as do getStorageName, getServerGroupKey and getStorageVolumeRestore, so
		// callers must check before using the result.
		return null;
	}

	@Override
	public String getStorageName() {
		return null;
	}

	@Override
	public int getMaxNameLength() {
		// Reports 0 instead of a real name-length limit.
		return 0;
	}

	@Override
	public long getSize() {
		return this.volume.getSize();
	}

	@Override
	public long getUsedSize() {
		return this.volume.getUsedSize();
	}

	@Override
	public long resize(long newSize) throws StorageConnectionException,
			StorageVolumeResizeException {
		// newSize is ignored and nothing is resized; the four-argument exception form used
		// throughout this class passes null for every argument except the message.
		throw new StorageVolumeResizeException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public boolean isThinProvisioned() {
		return this.volume.isThinProvisioned();
	}

	@Override
	public String getServerGroupKey() {
		return null;
	}

	@Override
	public StorageSnapshot getSnapshot(String snapshotId)
			throws StorageConnectionException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {
		// Snapshot lookup by id, by name, by parent or as a full list always throws
		// StorageSnaspshotGetException, so snapshots can't be browsed through a catalog volume.
		throw new StorageSnaspshotGetException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageSnapshot getParentSnapshot()
			throws StorageConnectionException, StorageSnaspshotGetException {
		throw new StorageSnaspshotGetException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageVolume clone(StorageSnapshot snapshot, String name,
			String[] serverGroupKeys, boolean isPermanent,
			boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {
		// Both clone and cloneSnapshot throw before reading any argument, so no volume is ever
		// created from a catalog entry.
		throw new StorageVolumeCloneException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageVolume[] cloneSnapshot(StorageSnapshot snapshot, String name,
			String[] serverGroupKeys, boolean isPermanent,
			boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageVolumeCloneException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public void destroy() throws StorageConnectionException,
			StorageVolumeDestroyException {
		// Throws, so a catalog entry can never be deleted through this object.
		throw new StorageVolumeDestroyException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public String mount(String path) throws StorageConnectionException,
			StorageVolumeMountException {
		// mount and getVolumeMounter both throw StorageVolumeMountException, and the given path is
		// not used.
		throw new StorageVolumeMountException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageVolumeMounter getVolumeMounter()
			throws StorageConnectionException, StorageVolumeMountException {
		throw new StorageVolumeMountException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageLun[] getLuns() throws StorageConnectionException,
			StorageLunGetException {
		throw new StorageLunGetException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageSplitTask split() throws StorageConnectionException,
			StorageVolumeSplitException {
		throw new StorageVolumeSplitException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageSnapshot[] getSnapshots() throws StorageConnectionException,
			StorageSnaspshotGetException {
		throw new StorageSnaspshotGetException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageSnapshot createSnapshot(String snapshotName,
			String storagePoolId, Boolean replicate, Boolean isAutoDelete,
			Boolean stretchVolume, SafeguardParams safeguardParams)
			throws StorageConnectionException, StorageSnaspshotCreateException {
		// Snapshot creation and update, including the incremental variants, throw
		// StorageSnaspshotCreateException or StorageSnaspshotUpdateException before using any
		// argument.
		throw new StorageSnaspshotCreateException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageSnapshot updateSnapshot(String snapshotId,
			Map<String, Object> updateParams)
			throws StorageConnectionException, StorageSnaspshotUpdateException {
		throw new StorageSnaspshotUpdateException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshot(String snapshotName,
			String storageIncPoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageSnaspshotCreateException {
		throw new StorageSnaspshotCreateException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public Long condenseSnapshots(int ageInDays, int numInstances,
			List<String> snapshotPrefixes) throws StorageConnectionException,
			StorageSnapshotCondenseException {
		throw new StorageSnapshotCondenseException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	public void condenseSnapshots(List<String> snapshotPrefixes,
			long condenseTime) throws StorageConnectionException,
			StorageSnapshotCondenseException {
		throw new StorageSnapshotCondenseException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public void unmountCifs(String shareName) throws StorageConnectionException,
			StorageVolumeUnmountException {
		// unmountCifs and unmountNfs both throw StorageVolumeUnmountException without using the
		// share name or path.
		throw new StorageVolumeUnmountException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public void unmountNfs(String path) throws StorageConnectionException,
			StorageVolumeUnmountException {
		throw new StorageVolumeUnmountException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageFileRestoreStatus[] restoreFile(String name,
			String[] sourcePaths, String[] destinationPaths,
			StorageVolume targetVolume) throws StorageConnectionException,
			StorageFileRestoreException {
		throw new StorageFileRestoreException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {
		return null;
	}

	@Override
	public void removeClientAcess() throws StorageConnectionException,
			StorageLunUnmapException, StorageVolumeUnmountException {

		// Throws StorageLunUnmapException, although StorageVolumeUnmountException is also
		// declared.
		throw new StorageLunUnmapException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public String getSiteId() {
		// Site and pool ids are read from the catalog record on each call.
		return this.volume.getSiteId();
	}

	@Override
	public String getStoragePoolId() {
		return this.volume.getStoragePoolId();
	}

	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		// Neither the session nor the target volume is used; listing and creating replications
		// both throw.
		throw new StorageReplicationGetException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public StorageReplicationVolume createReplication(String name,
			String prefix, StoragePool pool, StorageVolume targetVolume,
			StorageReplication.Options options) throws StorageConnectionException,
			StorageReplicationCreateException {
		throw new StorageReplicationCreateException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public String getStorageVendor() {
		return this.volume.getStorageVendor();
	}

	@Override
	public String[] getStorageDiskIds() {
		return this.volume.getStorageDiskIds();
	}

	@Override
	public StorageSnapshot getSnapshotByName(String snapshotName)
			throws StorageConnectionException, StorageSnaspshotGetException,
			StorageSnapshotNotFoundException {
		throw new StorageSnaspshotGetException(null, null,
				"Not implemented, this is a catalog object.", null);
	}

	@Override
	public boolean isRevertSupported() {
		logger.info("[CatalogStorageVolume] isRevertSupported(): false ");
		// Always false, so revert is never offered for a catalog volume.
		return false;
	}

	@Override
	public SplitSupport getSplitSupported() {
		// Reports no split support, which agrees with split() always throwing.
		return StorageVolume.SplitSupport.NONE;
	}
	
	@Override
	public Date getCreationTime() {
		// Returns the time of this call, not a value from the catalog record, so every call gives
		// a new Date and the result does not reflect when the volume was created.
		return new Date();
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		// Returns false without consulting the session, so neither of the declared exceptions is
		// ever thrown.
		return false;
	}
	
	@Override
	public StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName,
			String incStoragePoolId, String incSnapPrefix) throws StorageConnectionException,
			StorageSnaspshotCreateException {
		throw new StorageSnaspshotCreateException(null, null,
				"Not implemented, this is a catalog object.", null);
		
	}

	@Override
	public void StorageIncSnapshotSync(String incSnapshotId, String storagePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new StorageIncSnapshotSyncException(null, null,
				"Not implemented, this is a catalog object.", null);
		
	}

	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix)
			throws StorageConnectionException {
		// Answers by throwing StorageConnectionException instead of returning a boolean, so a
		// caller sees the same exception type it would get on a connection failure.
		throw new StorageConnectionException (null, null,
				"Not implemented, this is a catalog object.", null);
		
	}

	@Override
	public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists,
			String incSnapPrefix) throws StorageConnectionException,
			StorageIncSnapshotSyncException {
		// Also throws StorageConnectionException, whereas waitForSyncToComplete below returns
		// normally for the same arguments.
		throw new StorageConnectionException (null, null,
				"Not implemented, this is a catalog object.", null);
		
	}

	@Override
	public void waitForSyncToComplete(String fcMappingId, boolean isalreadyExists, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		// A catalog object has no sync to wait for.
	}

	@Override
	public void prepareAsyncSnapshot(String snapshotName, String storagePoolId,
			Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume,
			StorageParams params, SafeguardParams safeguardParams)
			throws StorageConnectionException, StorageSnapshotPrepareException {
			// The four async snapshot methods (prepare, start, get and destroy) all throw with the
			// shorter message "Not implemented".
			throw new StorageSnapshotPrepareException (null, null, "Not implemented", null);
		
	}

	@Override
	public void startAsyncSnapshot() throws StorageConnectionException,
			StorageSnapshotStartException {
		throw new StorageSnapshotStartException (null, null, "Not implemented", null);
		
	}

	@Override
	public StorageSnapshot getAsyncSnapshot() throws StorageConnectionException,
			StorageSnaspshotGetException {
		throw new StorageSnaspshotGetException (null, null, "Not implemented", null);
		
	}

	@Override
	public void destroyAsyncSnapshot(StorageParams volParams)
			throws StorageConnectionException, StorageSnapshotDestroyException {
		throw new StorageSnapshotDestroyException (null, null, "Not implemented", null);
	}

	@Override
	public StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId) {
		// Returns null without any lookup, for any offload target or snapshot id.
		return null;
	}

	@Override
	public List<StorageSnapshot> isCloudSnapshot(String key, String clusterID) {
		// Returns null rather than an empty list, so a caller that iterates the result must check
		// for null first.
		return null;
	}

	@Override
	public String getVVolId() {
		// The VVol id and the volume group id and name are forwarded unchanged from the catalog
		// record.
		return this.volume.getVVolId();
	}

	@Override
	public String getVolumeGroupId() {
		return this.volume.getVolumeGroupId();
	}

	@Override
	public String getVolumeGroupName() {
		return this.volume.getVolumeGroupName();
	}


}
