/*
 * Wraps one vsnap volume record behind the generic StorageVolume interface and hands almost every
 * real operation to the owning VsnapStorageServer, keyed by the record's volume id. The
 * partnerType and partnerId fields are read from the record at construction, with partnerType
 * defaulting to "vsnap". They send snapshot lookups either to the server's generic cloud calls
 * (for "cloud", and for listing also "archive") or to its vsnap snapshot calls. Asynchronous
 * snapshots run as prepare, start, get, then destroy or cleanup, sharing the prepareSnapshotName
 * and startSnapshot fields, so prepareAsyncSnapshot must run before startAsyncSnapshot.
 * Replication methods check the ReplicationParams, build relationship and session parameter
 * objects whose action is "sync", and pass them to the server.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteReplicationActiveException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.SyncStorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaRelationshipParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapReplicaSessionParam;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaRelationship;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapShare;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The path parent is the owning server. Size, type, sync-write and host values are read from the
 * held record on each call. resize and updateVolume give back a StorageVolume from the server and
 * do not replace this object's record, so callers who need the new values must use the returned
 * object.
 */
public class VsnapStorageVolume extends BaseStoragePathObject implements
		StorageVolume {

	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageVolume.class);

	/**
	 * Raw vsnap record this wrapper reads from. The constructors dereference it at once, so it is
	 * never null after construction.
	 */
	protected VsnapVolume volume = null;
	/**
	 * Server that owns the volume and receives every delegated call. The first constructor also
	 * uses its id to build the primary key.
	 */
	protected VsnapStorageServer storageServer = null;
	private static String VENDOR = "VSNAP";
	/**
	 * Name recorded by prepareAsyncSnapshot and later used by startAsyncSnapshot. It stays null if
	 * prepare was never called, and a second prepare overwrites it.
	 */
	private String prepareSnapshotName = null;
	/**
	 * Snapshot created by the last successful startAsyncSnapshot. getAsyncSnapshot,
	 * destroyAsyncSnapshot and cleanupAsyncSnap read it, and it stays null until a start succeeds.
	 */
	private StorageSnapshot startSnapshot = null;
	
	public static String VOLUME_TYPE_FS = "filesystem";
	/**
	 * Compared case-insensitively against the record's volume type in getStorageVolumeType.
	 */
	public static String VOLUME_TYPE_LUN = "lun";
	/**
	 * Partner type from the record, replaced by "vsnap" when the record has none. The values
	 * "cloud" and "archive" send snapshot lookups to the server's generic cloud calls instead of
	 * its vsnap calls.
	 */
	protected String partnerType = null;
	/**
	 * Parent id of the record, used as the partner id in cloud snapshot lookups. It may be null,
	 * because nothing here defaults it.
	 */
	protected String partnerId = null;
	// Whether the volume has already been destroyed
	private boolean destroyed;
	
	/**
	 * Constructor.
	 * 
	 * @param storageServer
	 *            the {@link StorageServer} containing the volume
	 * @param volume
	 *            the vsnap volume
	 */
	public VsnapStorageVolume(VsnapStorageServer storageServer,
			VsnapVolume volume) {
		// The primary key is "<serverId>.volume.<volumeId>": a server id "s1" and a volume id "42"
		// give "s1.volume.42". The short id is the volume id and the name is the volume name.
		// storageServer and volume are both dereferenced here, so neither may be null.
		super(StorageObjectType.VOLUME, storageServer.getId() + "."
				+ "volume" + "."
				+ volume.getVolume_id(), volume.getVolume_id(),
				volume.getName(), "vsnap");
		this.volume = volume;
		this.storageServer = storageServer;
		this.partnerType = volume.getPartner_type();
		// A record without a partner type is treated as a local vsnap volume. The default keeps
		// the equalsIgnoreCase calls on partnerType elsewhere from failing on null.
		if (this.partnerType == null){
			this.partnerType = "vsnap";
		}
		this.partnerId = volume.getParent_id();
	}

	/**
	 * Takes an already built primary key instead of deriving one from the server id. Otherwise it
	 * sets up the same fields as the other constructor, with the same "vsnap" default.
	 */
	public VsnapStorageVolume(String primaryKey,
			VsnapStorageServer storageServer, VsnapVolume volume) {
		super(StorageObjectType.VOLUME, primaryKey, volume.getVolume_id(),
				volume.getName(), "vsnap");
		this.volume = volume;
		this.storageServer = storageServer;
		this.partnerType = volume.getPartner_type();
		if (this.partnerType == null){
			this.partnerType = "vsnap";
		}
		this.partnerId = volume.getParent_id();
	}
	@Override
	public StoragePathObject getPathParent() {
		return storageServer;
	}
	public VsnapStorageServer getVsnapStorageServer() {
		return this.storageServer;
	}

	public VsnapVolume getVsnapFileSystem() {
		return this.volume;
	}
	@Override
	public String getStorageVolumeType() {
		// The constant is the receiver of equalsIgnoreCase, so a null volume type is safe and
		// reports "FS". Any value other than "lun" in some case, for example "filesystem", also
		// gives "FS".
		if (VOLUME_TYPE_LUN.equalsIgnoreCase(volume.getVolume_type())) {
			return "LUN";
		} else
			return "FS";

	}

	@Override
	public String getStorageServerKey() {
		return storageServer.getKey();
	}

	@Override
	public String getStorageName() {
		return this.storageServer.getName();
	}

	@Override
	public String getStorageVendor() {
		return VENDOR;
	}

	@Override
	public String[] getStorageDiskIds() {
		// The record carries a single serial, so the result always holds exactly one element,
		// which may be null.
		return new String[] { volume.getSerial() };
	}

	@Override
	public int getMaxNameLength() {
		// Fixed limit returned whatever the record holds.
		return 255;
	}

	@Override
	public long getSize() {
		// The total size is held as a decimal string. A missing value reports 0, and a non-numeric
		// value makes Long.parseLong throw NumberFormatException.
		if (volume.getSize_total() == null){
			return 0;
		}
		Long total_Size = Long.parseLong(volume.getSize_total());
		return total_Size;
	}

	public long getUsedSize() {
		// Same rule as getSize: null becomes 0, and any other value must parse as a long.
		String used = volume.getSize_used();

		if (used == null) {
			return 0;
		} else
			return Long.parseLong(used);
	}

	@Override
	public long resize(long newSize) throws StorageConnectionException,
			StorageVolumeResizeException {

		// Only size_total is sent, as a decimal string; 1073741824 is sent as "1073741824". The
		// result is the size the server reports for the updated volume, not a value read from this
		// object's record.
		StorageVolumeUpdateParam params = new StorageVolumeUpdateParam();
		params.setSize_total(Long.toString(newSize));
		StorageVolume newVol = this.storageServer.updateVolume(this.getId(), params);

		return newVol.getSize();
	}

	public boolean isThinProvisioned() {
		// Fixed answers; nothing in the record is consulted.
		return false;
	}

	public String getServerGroupKey() {
		return "";
	}
	public String getStoragePoolId() {
		return volume.getPool_id();
	}
	public Date getCreationTime() {
		// time_created on the record is an epoch value, and the utility turns it into a Date.
		return VsnapCommonUtil.convertEpochTimeToDate(volume.getTime_created());
	}
	
	@Override
	public PluginStorageCatalogVolume getCatalogObject() {
		
		// The catalog entry is built from this wrapper together with the raw record, so fields
		// absent from the generic interface can still be filled in.
		return StorageCatalogUtil.getVolumeCatalogObject(this,
				this.getVsnapFileSystem(), this.getStorage(), this.getServer());
	}

	@Override
	public StorageSnapshot getSnapshot(String snapshotId)
			throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {

		StorageSnapshot snapshot = null;
		// For a cloud partner the lookup is by id with a null name, scoped by partnerType and
		// partnerId, and its result is returned as the server gives it. Every other partner type,
		// "archive" included, goes through the vsnap lookup below.
		if (this.partnerType.equalsIgnoreCase("cloud")){
			snapshot = this.storageServer.getGenericCloudSnapshotByType(this.partnerType,this.partnerId, snapshotId, null);
		}else {
		try {
			
			// Any failure, runtime ones included, becomes StorageSnapshotGetException, and a null
			// result becomes StorageSnapshotNotFoundException carrying the requested id.
			snapshot = this.storageServer.getVsnapStorageSnapshotById(snapshotId);
		} catch (Exception e) {
			throw new StorageSnapshotGetException(this.getStorage(), this.getServer(),
					"Failed to get Snapshot "+e.getMessage(),e);
		}

		if (snapshot == null) {
			throw new StorageSnapshotNotFoundException(this.getStorage(), this.getServer(),
					snapshotId, null);
		}
		}
		return snapshot;
	}

	public StorageSnapshot getSnapshotByName(String snapshotName)
			throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {

		StorageSnapshot snapshot = null;
		if (this.partnerType.equalsIgnoreCase("cloud")){
			// Same routing as getSnapshot but by name with a null id. Neither branch here raises
			// StorageSnapshotNotFoundException, so a caller must allow for a null result.
			snapshot = this.storageServer.getGenericCloudSnapshotByType(this.partnerType,this.partnerId, null,snapshotName);
		}else {
		try {
			
			// Failures are logged, then wrapped in StorageSnapshotGetException with the cause's
			// message appended.
			snapshot = this.storageServer.getVsnapStorageSnapshotByName(snapshotName);
		} catch (Exception e) {
			logger.info("error :: "+e);
			throw new StorageSnapshotGetException(this.getStorage(), this.getServer(),
					"Failed to get Snapshot "+e.getMessage(),e);
		}

		
		}
		return snapshot;

	}

	@Override
	public String formatToSnapshotName(String jobSnapShotName) {
		// Job snapshot names are passed through unchanged, so the caller's name is the name
		// created on the server.
		return jobSnapShotName;
	}

	/**
	 * Always null, so callers get no parent snapshot for a vsnap volume.
	 */
	public StorageSnapshot getParentSnapshot()
			throws StorageConnectionException, StorageSnapshotGetException {
		//Vsnap volume is independent volume
		return null;
	}

	@Override
	public StorageVolume clone(StorageSnapshot snapshot, String name,
			String[] serverGroupKeys, boolean isInstantSplit)
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {

		// The clone is created as a new volume built from the snapshot's id under the given name,
		// using the two keys put into createParams below.
		StorageVolume cloneVolume = null;

		Map<String,Object> createParams = new HashMap<String,Object>();

		createParams.put("name", name);
		createParams.put("snapshot_id", snapshot.getId());
		try {
			cloneVolume = storageServer.createVolume(createParams);
			return cloneVolume;
		} catch (StorageVolumeCreateException e) {
			logger.info("Clone failed reason: "+e);
			throw new StorageVolumeCloneException(this.getStorage(), this.getServer(),
					"Failed to create clone for snapshot", e);
		}
	}

	@Override
	public StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot,
			String name, String[] serverGroups, boolean isInstantSplit)
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		// The task is built from this volume and the caller's arguments, so any clone it runs goes
		// through this object's volume context.
		return SyncStorageVolumeCloneTask.create(this, snapshot, name,
				serverGroups, isInstantSplit);
	}

	@Override
	public void destroy(boolean forced, boolean deleteRelationships)
			throws StorageConnectionException, StorageVolumeDestroyException {
		// The inner catch must stay inside the outer one. A volume the server no longer has is
		// logged as a warning and treated as destroyed, and every other failure is wrapped in
		// StorageVolumeDestroyException. If the order were swapped, a missing volume would be
		// reported as a failure.
		try {
			try {
				storageServer.destroyVolume(volume.getVolume_id(),
						forced, deleteRelationships);
			} catch (VsnapObjectNotFoundException e){
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.STORAGE_VOLUME_NOT_FOUND.toString(),
						new Object[]{volume.getName(), e});
			}
		} catch (Exception e) {
			throw new StorageVolumeDestroyException(this.getStorage(), this.getServer(),
					"Failed to delete storage Volume"+e.getMessage(),e);
		}
	}

	public StorageSnapshot[] getSnapshots()
			throws StorageConnectionException, StorageSnapshotGetException {

		StorageSnapshot[] snapshots = null;
		// Cloud and archive volumes list snapshots through the generic cloud call with partnerId
		// and the volume id, and only StorageVolumeGetException is converted there. Their result
		// is returned as given. The vsnap branch converts any exception.
		if (partnerType.equalsIgnoreCase("cloud")){
				try {
					snapshots = this.storageServer.getGenericCloudSnapshots(partnerType,this.partnerId,volume.getVolume_id());
				} catch (StorageVolumeGetException e) {
					logger.info("Failed to get Snapshots on cloud Volume "+e);
					throw new StorageSnapshotGetException(this.getStorage(), this.getServer(),
							"Failed to get Snapshots for cloud volume"+volume.getName(), e);
				}
		} else if (partnerType.equalsIgnoreCase("archive")){
			try {
				snapshots = this.storageServer.getGenericCloudSnapshots(partnerType,this.partnerId,volume.getVolume_id());
			} catch (StorageVolumeGetException e) {
				logger.info("Failed to get Snapshots on Archive Volume "+e);
				throw new StorageSnapshotGetException(this.getStorage(), this.getServer(),
						"Failed to get Snapshots for Archive volume"+volume.getName(), e);
			}
		}else {
		try {
			snapshots = this.storageServer.getVsnapStorageSnapshots(volume.getVolume_id());
		} catch (Exception e) {
			throw new StorageSnapshotGetException(this.getStorage(), this.getServer(),
					"Failed to get Snapshots for volume"+volume.getName(),e);
		}
		
		// In the vsnap branch an empty array becomes null, so callers such as
		// getSnapshotsToReplicate test for both null and zero length.
		if (snapshots.length == 0){
			return null;
		}
		}
		return snapshots;
	}

	@Override
	public StorageSnapshot createSnapshot(String snapshotName,
			String storagePoolId, Boolean replicate, Boolean isAutoDelete,
			StorageParams params) throws StorageConnectionException,
			StorageSnapshotCreateException {
		StorageSnapshot snapshot = null;
		try {
			// Only the volume id and the snapshot name reach the server. Any failure becomes
			// StorageSnapshotCreateException, whose message puts the cause's message right after
			// the volume name.
			snapshot = this.storageServer.createVsnapStorageSnapshot(this.volume.getVolume_id(), snapshotName);
			return snapshot;
		} catch (Exception e) {
			throw new StorageSnapshotCreateException(this.getStorage(), this.getServer(),
					"Failed to create snapshot on the volume "+volume.getName()+e.getMessage(),e);
		}
	}

	public StorageSnapshot updateSnapshot(String snapshotId,
			Map<String, Object> updateParams) throws StorageConnectionException,
			StorageSnapshotUpdateException {
		// Snapshot metadata updates are not offered for vsnap volumes, so callers get
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}


	@Override
	public StorageCondenseResults condenseSnapshots(int ageInDays,int numInstances, List<String> snapshotPrefixes) throws StorageConnectionException,
			StorageSnapshotCondenseException  {
		try {
			// getId() is the volume id passed to the superclass, so the server condenses this
			// volume's snapshots by age, instance count and name prefixes. Any failure is wrapped
			// in StorageSnapshotCondenseException.
			return this.storageServer.condenseSnapshots(getId(), ageInDays, numInstances, snapshotPrefixes);
		} catch (Exception e) {
			String msg = "Failed to condense snapshots on volume "+ getName()+ " reason :"+e.getMessage();
			throw new StorageSnapshotCondenseException(getStorage(),getServer(),msg,e);
		}
	}

	public StorageFileRestoreStatus[] restoreFile(String name,
			String[] sourcePaths, String[] destinationPaths,
			StorageVolume targetVolume) throws StorageConnectionException,
			StorageFileRestoreException {
		// File-level restore is not offered here, so callers get UnsupportedOperationException.
		throw new UnsupportedOperationException();


	}

	public void prepareAsyncSnapshot(String snapshotName, String storagePoolId,
			Boolean replicate, Boolean isAutoDelete, StorageParams params)
			throws StorageConnectionException, StorageSnapshotPrepareException {
		// Nothing is sent to the server at prepare time; only the name is kept for
		// startAsyncSnapshot.
		logger.info("Storage snapshot prepared on volume "+volume.getName());
		prepareSnapshotName = snapshotName;
	}

	public void startAsyncSnapshot() throws StorageConnectionException,
			StorageSnapshotStartException {
		try {
			// Creates the snapshot under the prepared name, which is null if prepare was skipped.
			// startSnapshot is set only after creation succeeds, so after a failure it still holds
			// any earlier value.
			StorageSnapshot snapshot =  this.storageServer.createVsnapStorageSnapshot(this.volume.getVolume_id(), prepareSnapshotName);
			startSnapshot = snapshot;
		} catch (Exception e) {
			throw new StorageSnapshotStartException(this.getStorage(), this.getServer(),
					"Failed to start the storage snapshot fro volume "+volume.getName()+e.getMessage(),e);
		}

	}

	public StorageSnapshot getAsyncSnapshot(StorageParams params)
			throws StorageConnectionException, StorageSnapshotGetException  {
		// Returns the snapshot captured by startAsyncSnapshot, or null when no start has succeeded
		// yet.
		if (startSnapshot == null){
			return null;
		}
		logger.info("Created Async snapshot for the volume "+volume.getName()+" name :: "+startSnapshot.getName());
		return startSnapshot;
	}

	public void destroyAsyncSnapshot(StorageParams params)
			throws StorageConnectionException, StorageSnapshotDestroyException,
			StorageSnapshotLockedException,
			StorageSnapshotDeleteReplicationActiveException,
			StorageSnapshotDeleteClonePresentException,
			StorageSnapshotPendingException {
		// Nothing is deleted when no start succeeded. Exceptions from destroySnapshot reach the
		// caller unchanged, and startSnapshot is not reset afterwards.
		if (startSnapshot!= null){
			this.storageServer.destroySnapshot(startSnapshot.getId());
		}
	}

	@Override
	public void cleanupAsyncSnap(StorageParams params)
			throws StorageConnectionException, StorageSnapshotLockedException,
			StorageSnapshotDeleteReplicationActiveException,
			StorageSnapshotDeleteClonePresentException,
			StorageSnapshotPendingException {
		// Runs the same deletion as destroyAsyncSnapshot on the snapshot captured at start.
		if (startSnapshot!= null){
			this.storageServer.destroySnapshot(startSnapshot.getId());
		}
		
	}

	@Override
	public void removeClientAcess() throws StorageConnectionException,
			StorageLunUnmapException, StorageVolumeUnmountException {
		// The server is asked for the share on this volume, and that share is destroyed. When the
		// volume has no share, nothing is done.
		VsnapShare share = this.storageServer.getVsnapShare(volume.getVolume_id());
		if (share != null){
		this.storageServer.destroyShare(share.getShare_id());
		}
	}

	@Override
	public SplitSupport getSplitSupported() {
		// Because NONE is reported, callers are not expected to call split, which throws.
		return SplitSupport.NONE;
	}

	@Override
	public StorageSplitTask split() throws StorageConnectionException,
			StorageVolumeSplitException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unmountCifs(String shareName)
			throws StorageConnectionException, StorageVolumeUnmountException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unmountNfs(String path) throws StorageConnectionException,
			StorageVolumeUnmountException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String mount(String path) throws StorageConnectionException,
			StorageVolumeMountException {
		
		// The share protocol follows the server's transport encryption setting: "smb" when it is
		// enabled, otherwise "nfs". The result is the path the mounter reports after mounting.
		String shareType = "nfs";
		if (this.storageServer.isTransportEncryptionEnabled())
			shareType = "smb";
		else
			shareType = "nfs";
		VsnapStorageVolumeMounter volumeMounter = new VsnapStorageVolumeMounter(
				this.storageServer, this, shareType);
		volumeMounter.mount();
		String mPath = volumeMounter.getMountedPath();
		return mPath;
	}

	@Override
	public StorageVolumeMounter getVolumeMounter(StorageVolume volume,
			String storageShareType) throws StorageConnectionException,
			StorageVolumeMountException {
		VsnapStorageVolumeMounter volumeMounter = null;
		// A null share type gives a null mounter rather than an exception. The cast requires the
		// volume to be a VsnapStorageVolume, otherwise ClassCastException is thrown.
		if (storageShareType!= null){
			volumeMounter = new VsnapStorageVolumeMounter(this.storageServer,
				(VsnapStorageVolume) volume, storageShareType);
		}

		return volumeMounter;
	}

	@Override
	public StorageLun[] getLuns() throws StorageConnectionException,
			StorageLunGetException {
		// A single VsnapStorageLun wrapping this volume is returned whatever the volume type.
		StorageLun[] luns = new StorageLun[1];
		luns[0] = new VsnapStorageLun(this);
		return luns;
	}

	@Override
	public StorageLun getLun(String lunId) throws StorageConnectionException,
			StorageLunGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshot(String snapshotName,
			String storageIncPoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageSnapshotCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume createReplication(String name,
			String prefix, StoragePool pool, StorageVolume targetVolume,
			StorageReplication.ReplicationParams options)
			throws StorageConnectionException, StorageReplicationCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		// Fixed answer for vsnap volumes; the session is not consulted.
		return true;
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName,
			String incStoragePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageSnapshotCreateException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void StorageIncSnapshotSync(String incSnapshotId,
			String storagePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix)
			throws StorageConnectionException {
		// Fixed answer; no flash-copy mapping is ever reported as existing.
		return false;
	}

	@Override
	public void startSyncDataToIncrementalVolume(String fcMappingId,
			boolean isalreadyExists, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void waitForSyncToComplete(String fcMappingId,
			boolean isalreadyExists, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		throw new UnsupportedOperationException();
	}

	@Override
	public StorageReplicationVolume prepareVolumeReplicationAsync(
			StoragePool pool, StorageVolume targetVolume,
			StorageReplication.ReplicationParams options) throws StorageConnectionException,
			StorageReplicationCreateException {
		throw new UnsupportedOperationException();
	}

	public StorageSnapshot getSnapshotByName(String snapshotName,
			String volumId) throws StorageConnectionException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// Resolves through the single-argument overload, so the same cloud or vsnap routing
		// applies.
		return getSnapshotByName(snapshotName);
	}

	@Override
	public StorageReplicationVolume createReplication(
			StorageReplication.ReplicationParams options) throws StorageConnectionException,
			StorageReplicationCreateException {

		// The checks run in this order, and each missing field throws
		// StorageReplicationCreateException with a null cause: options, target server, target
		// pool, target volume name, source snapshot id, target snapshot name.
		String partnerId = null;
		
		if (options == null) {
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication create param null",null);
		}
		if (options.getTargetServer() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication param target partner server not specified : null",null);
		}
		if (options.getTargetPoolId() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication param target pool is not specifiec :null",null);
		}
		if (options.getTargetVolumeName() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication param target volume name not specified : null",null);
		}
		if (options.getSourceSnapshotId() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication source snapshot to be replicated not specified : null",null);
		}
		if (options.getTargetSnapshotName() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication target snapshot name not sepcified : null",null);
		}
		
		VsnapReplicaRelationshipParam relationshipParam = new VsnapReplicaRelationshipParam();
		// The target server must be a VsnapStorageServer, otherwise this cast throws
		// ClassCastException.
		VsnapStorageServer targetVsnapServer = (VsnapStorageServer) options
				.getTargetServer();

		// Cloud and archive partners need the partner id from options, and a null id is rejected.
		// Any other partner type, or none, uses the target server's system id. For example,
		// "archive" with partner id "p7" gives partner_id "p7", while "vsnap" gives the target's
		// system id.
		if (options.getPartnerType() != null){
			if (options.getPartnerType().equalsIgnoreCase("cloud") || options.getPartnerType().equalsIgnoreCase("archive")){
				partnerId = options.getParternId();
				if (partnerId == null){
					throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
							"Replication target partner Id for cloud Parameter missing : null",null);
					
				}
			} else {
				partnerId = targetVsnapServer.getServerSystemId();	
			}
		} else {
			partnerId = targetVsnapServer.getServerSystemId();
		}
		relationshipParam.setPartner_id(partnerId);

		relationshipParam.setRemote_pool_id(options.getTargetPoolId());
		relationshipParam.setRemote_vol_name(options.getTargetVolumeName());
		// reuse is false, so the relationship is asked for without reusing an existing remote
		// volume.
		relationshipParam.setReuse(false);
		
		VsnapReplicaSessionParam replicaSessionParam = new VsnapReplicaSessionParam();
		// The session syncs the given source snapshot to the target under the target snapshot
		// name. The file system type is passed on as supplied.
		replicaSessionParam.setAction("sync");
		replicaSessionParam.setRemote_snap_name(options.getTargetSnapshotName());
		replicaSessionParam.setSnap_id(options.getSourceSnapshotId());
		replicaSessionParam.setFs_type(options.getFsType());
		
		// The server creates the relationship and runs the sync session. The partner type is
		// passed as supplied, which may be null.
		StorageReplicationVolume storageReplicationVolume = this.storageServer
				.createReplica(this, targetVsnapServer, relationshipParam,
						replicaSessionParam,options.getPartnerType());
		return storageReplicationVolume;
	}

	@Override
	public StorageReplicationVolume getReplication(StorageReplication.ReplicationParams options)
			throws StorageConnectionException, StorageReplicationGetException,
			StorageReplicationCreateException, StoragePoolGetException,
			StorageOffloadException {

		// Validation failures here also use StorageReplicationCreateException. A cloud partner
		// must come with a partner id, while archive and vsnap partners need no id at this point.
		String partner_type = null;
		if (options == null) {
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication create param null",null);
		}
		if (options.getStorageReplicationId() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication param storage replication Id not specified : null",null);
		}
		if (options.getTargetServer() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication param target partner server not specified : null",null);
		}
		if (options.getSourceSnapshotId() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication source snapshot to be replicated not specified : null",null);
		}
		if (options.getTargetSnapshotName() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication target snapshot name not sepcified : null",null);
		}
		if (options.getPartnerType() != null){
			partner_type = options.getPartnerType();
		}
		if (partner_type == null){
			partner_type = "vsnap";
		}
		if (partner_type.equalsIgnoreCase("cloud")){
			if(options.getParternId() == null){
				throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
						"Replication vsnap cloud partner id  not sepcified : null, parameter missing",null);	
			}
		}
		StorageServer targetServer = options.getTargetServer();
		// The caller's replication id is a primary key. This turns it into the relationship object
		// id on this volume's server before the lookup.
		String replicationId = VsnapCommonUtil.getObjectIdFromPk("relationship", this.storageServer.getId(),options.getStorageReplicationId());

		VsnapReplicaSessionParam replicaSessionParam = new VsnapReplicaSessionParam();
		replicaSessionParam.setAction("sync");
		replicaSessionParam.setRemote_snap_name(options.getTargetSnapshotName());
		replicaSessionParam.setSnap_id(options.getSourceSnapshotId());
		replicaSessionParam.setFs_type(options.getFsType());
		
		// The partner type, defaulted to "vsnap", and the caller's partner id are passed as given,
		// alongside the sync session parameters.
		StorageReplicationVolume replicationVolume = this.storageServer.getStorageReplication(replicationId,targetServer,replicaSessionParam,partner_type,options.getParternId());

		return replicationVolume;

	}

	@Override
	public StorageReplicationVolume getStorageReplicationToTargetServer(
			StorageServer targetServer, StorageReplication.ReplicationParams options) {

		// Same option checks and "vsnap" default as getReplication. A null targetServer is tested
		// only after those checks and gives null rather than an exception.
		String partner_type = null;
		if (options == null) {
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication create param null",null);
		}
		if (options.getTargetServer() == null){
			throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
					"Replication param target partner server not specified : null",null);
		}

		partner_type = options.getPartnerType();
		
		if (partner_type == null){
			partner_type = "vsnap";
		}
		if (partner_type.equalsIgnoreCase("cloud")){
			if(options.getParternId() == null){
				throw new StorageReplicationCreateException(this.getStorage(), this.getServer(),
						"Replication vsnap cloud partner id  not sepcified : null, parameter missing",null);	
			}
		}
		if (targetServer == null) {
			logger.info("No target Server provided to get replication relationship ");
			return null;
		}

		logger.info("Get replication on vsnap volume " + volume.getName());
		// Lists this volume's relationships for the partner type and returns the first one whose
		// target volume matches both the target server and the partner type. The result is null
		// when none match.
		StorageReplication[] replications = this.storageServer
				.getStorageReplications(volume.getVolume_id(), partner_type);
		if (replications != null && replications.length > 0) {
			for (StorageReplication replication : replications) {
				try {

					VsnapStorageReplication replica = (VsnapStorageReplication) replication;
					VsnapReplicaRelationship relationship = replica
							.getVsnapReplicaRelationship();

					//For heterogeneous destination, we need to compare the partner type and partner id to get the correct relationship
					if (!partner_type.equalsIgnoreCase("vsnap") && (!relationship.getPartner_type().equalsIgnoreCase(options.getPartnerType()) || !relationship.getPartner_id().equalsIgnoreCase(options.getParternId()))){
						continue;
					}

					VsnapStorageVolume targetVol = (VsnapStorageVolume) replica
							.getTarget();
					if (targetVol == null){
						// When the replica has no target volume object, the remote volume is
						// looked up on the target server, scoped by the relationship's partner
						// type and id.
						StorageVolumeParams volParams = new StorageVolumeParams();
						volParams.setPartnerType(relationship.getPartner_type());
						volParams.setCloudPartnerId(relationship.getPartner_id());
						StorageVolume targetVolume = targetServer.getVolume(relationship.getRemote_vol_id(), volParams);
						if (targetVolume == null) {

							// Continue to next replication
							continue;

						}
						targetVol = (VsnapStorageVolume) targetVolume;

					}
					
					VsnapReplicaSessionParam replicaSessionParam = new VsnapReplicaSessionParam();

					replicaSessionParam.setAction("sync");
					replicaSessionParam.setRemote_snap_name(options.getTargetSnapshotName());
					replicaSessionParam.setSnap_id(options.getSourceSnapshotId());
					replicaSessionParam.setFs_type(options.getFsType());
					// A target volume without a partner type counts as "vsnap", so it can match
					// the default partner type.
					String targetVolPartnerType = targetVol.getOffloadPartnerType() !=null ?targetVol.getOffloadPartnerType(): "vsnap" ;
					// Compare the target server and partner type of the target volume
					if (!targetVol.getStorageServerKey().equalsIgnoreCase(targetServer.getKey()) ||
							(!targetVolPartnerType.equalsIgnoreCase(partner_type))){
						continue;
					}
					VsnapStorageReplication vstorageReplication = new VsnapStorageReplication(
							this.storageServer, this, targetVol,
							relationship, replicaSessionParam,options.getPartnerType());

					return vstorageReplication;
				} catch (Exception e) {
					logger.info("Exception occured while getting relationship info on volume "+ volume.getName()+" reason "+e);
				}
			}
		} else
			logger.info("No replication found for volume "+volume.getName()+" partnerType "+partner_type);

		return null;
	}

	public boolean hasReplicationRelationshipOnVolume(String partnerType)
			throws StorageConnectionException, StoragePoolGetException {

		// Returns true as soon as one listed relationship has the asked partner type, compared
		// case-insensitively. A null partner type never matches, because equalsIgnoreCase(null) is
		// false.
		List<VsnapReplicaRelationship> replications =  this.storageServer.getVsnapReplicationRelationships(this,partnerType);
		if (replications != null && replications.size() > 0) {
			for (VsnapReplicaRelationship replication:replications) {
				if (replication.getPartner_type().equalsIgnoreCase(partnerType)){
					return true;
				}
			}
		}

		return false;
	}

	public boolean hasReplicationRelationshipOnVolume(String replicationId,String partnerType) {

		// Matches the given id directly against relationship ids, with no primary-key conversion,
		// and also requires the same partner type.
		List<VsnapReplicaRelationship> replications =  this.storageServer.getVsnapReplicationRelationships(this,partnerType);
		if (replications != null && replications.size() > 0) {
			for (VsnapReplicaRelationship replication:replications) {
				if (replication.getReplicaRelationship_id().equalsIgnoreCase(replicationId) && replication.getPartner_type().equalsIgnoreCase(partnerType)){
					return true;
				}
			}
		}

		return false;
	}

	public void destroyAllReplicationOnVolume(String partnerType) {
		// With no partner type, the cloud, vsnap and archive relationships are removed in that
		// order. Each pass catches its own errors, so one failing type does not stop the others.
		if (partnerType== null){
			//Delete Replication for all type of Replication
			destroyAllReplicationsOnVolumeByPartnerType("cloud");
			destroyAllReplicationsOnVolumeByPartnerType("vsnap");
			destroyAllReplicationsOnVolumeByPartnerType("archive");
		} else {
			//Delete type based on partner type
			destroyAllReplicationsOnVolumeByPartnerType(partnerType);
		}

		
	}

	private void destroyAllReplicationsOnVolumeByPartnerType(String partnerType) {
		List<VsnapReplicaRelationship> replications = null;
		logger.info("Destroying all replication on volume "+ volume.getName()+" : id "+volume.getVolume_id()+" partnerType "+partnerType);
			try {
				// Relationships are listed by volume id. The catches sit outside the loop, so the
				// first failed deletion ends deletion for that partner type, and the error is only
				// logged.
				replications =  this.storageServer.getVsnapReplicationRelationships(volume.getVolume_id(),partnerType);
				if (replications == null || replications.size() < 1){
					return;
				}
				for (VsnapReplicaRelationship storageReplication:replications){

					if (storageReplication!=null){
						if (storageReplication.getReplicaRelationship_id() != null){
							// Entries without a relationship id are skipped. The third argument is
							// passed as true for every deletion.
							this.storageServer.deleteReplicationRelationship(storageReplication.getReplicaRelationship_id(),partnerType,true);
						}
					}
				}
		
			} catch (StorageConnectionException e) {
				logger.info("Unable to destroy replication on volume "+ this.getName()+"reason "+e);
			} catch (StoragePoolGetException e) {
				logger.info("Unable to destroy replication on volume "+ this.getName()+"reason "+e);
			} catch (StorageReplicationDeleteException e) {
				logger.info("Unable to destroy replication on volume "+ this.getName()+"reason "+e);
			} 
		
	}
	public void destroyStorageReplicationOnVolume(String storageReplicationId,
			String partnerType) throws StorageReplicationDeleteException {
		List<VsnapReplicaRelationship> replications = null;

		try {
			// A failed listing is only logged, and the method then returns below as if there were
			// nothing to remove.
			replications = this.storageServer.getVsnapReplicationRelationships(this,partnerType);
		} catch (StorageConnectionException | StoragePoolGetException e) {
			logger.info("Failed to get StorageReplications reason "+ e);
		}
		if (replications == null || replications.size() < 1){
			logger.info("Nothing to destory on server "+storageServer.getName());
			return;
		}
		try {
			// A null partner type is treated as "vsnap" when matching relationships.
			String partner_type = (partnerType != null)? partnerType: "vsnap";

			// The primary key is turned into the relationship object id. Every listed relationship
			// with that id and partner type is deleted, and any failure becomes
			// StorageReplicationDeleteException.
			String replicationId = VsnapCommonUtil.getObjectIdFromPk("relationship", this.storageServer.getId(),storageReplicationId);
			if (replications != null && replications.size() > 0) {
				for (VsnapReplicaRelationship replication:replications) {
				String replId =replication.getReplicaRelationship_id();
				if (replId != null && replId.equalsIgnoreCase(replicationId) && replication.getPartner_type().equalsIgnoreCase(partner_type)){
					this.storageServer.deleteReplicationRelationship(replicationId,partner_type,true);
				}
				}
			}
	
		} catch (Exception e) {
			throw new StorageReplicationDeleteException(this.getStorage(), this.getServer(),
					"Unable to remove replication "+e.getMessage(),e);
		} 

	}

	@Override
	public String getOffloadPartnerId() {
		// Fixed null; no offload partner id is reported for a vsnap volume.
		return null;
	}

	@Override
	public String getOffloadPartnerType() {
		// Raw partner type from the record, which may be null, unlike the partnerType field that
		// defaults to "vsnap". getStorageReplicationToTargetServer treats null as "vsnap".
		return volume.getPartner_type();
	}

	@Override
	public String getOffloadProviderId() {
		return null;
	}
	
	public void mapLun(String hostId, Integer lun) throws StorageLunGetException {
		// Only this volume's id and the host id reach the server.
		this.storageServer.mapLun(getId(), hostId);
	}
	/**
	 * When the request carries a sync-write value and the comparison with the record's value finds
	 * them equal, this wrapper is returned without contacting the server. Otherwise the server
	 * applies the update, and the volume it returns is given back.
	 */
	public StorageVolume updateVolume(StorageVolumeUpdateParam updateParams)
			throws StorageVolumeNotFoundException,
			StorageVolumeUpdateException {
		//check if syncwrite value is changed, if same old value then no need to update it
		if(updateParams != null && updateParams.getSyncwrite()!=null && this.volume.getSyncwrite() ==  updateParams.getSyncwrite()){
			logger.info("Same value for sync write hence not updated.");
			return this;
		}
		StorageVolume vol = this.storageServer.updateVolume(getId(),updateParams);

		return vol;
	}
	public Boolean isSyncWrite(){
		// A missing record or sync-write value is reported as false.
		if (volume != null && volume.getSyncwrite() != null){
			return volume.getSyncwrite();
		}
		return false;
	}

	public StorageFolder getStorageFolder(String path) throws StorageFolderPathException{
		
		// The folder is looked up by path within this volume, identified by its volume id.
		StoragePathFolderParams pathFolderParams = new StoragePathFolderParams();
		pathFolderParams.setPath(path);
		pathFolderParams.setVolumeId(volume.getVolume_id());
		StorageFolder folder =  storageServer.getStorageFolder(pathFolderParams);
		return folder;
	}

    @Override
	public List<String> getHostIds() {
    	
		// Host ids come straight from the record, so the list and its nullness are whatever the
		// record holds.
		return volume.getHost_ids();
	}

	@Override
	public List<StorageSnapshot> getSnapshotsToReplicate(StorageServer targetServer, StorageVolume targetStorageVolume) {
		// Works out which of this volume's snapshots still need to go to a vsnap target. A null
		// server, or no source snapshots, gives an empty list. When there are no vsnap
		// relationships, every snapshot is returned in the server's order.
		if (targetServer == null) {
			logger.info("No target Server provided to get replication relationship");
			return Collections.emptyList();
		}

		logger.info("Get replication on vsnap volume " + volume.getName());
		StorageReplication[] replications = this.storageServer
				.getStorageReplications(volume.getVolume_id(), "vsnap");
		StorageSnapshot[] backedupSnapshots = getSnapshots();
		if (backedupSnapshots == null || backedupSnapshots.length == 0){
			logger.info("No live snapshot found on source "+ this.getName()+ " :"+ this.getId()+" for replication");
			return Collections.emptyList();
		}
		
		if (replications == null || replications.length==0){
			return Arrays.asList(backedupSnapshots);
		} else {
			for (StorageReplication replication:replications) {
					// Only relationships with partner type "vsnap" are considered. Each one can
					// end the method with a result, while exceptions and skipped cases move on to
					// the next relationship.
					if (replication.getPartnerType().equalsIgnoreCase("vsnap")) {
						List<StorageSnapshot> backedupSnapList =Arrays.asList(backedupSnapshots);
						// Arrays.asList is a view over backedupSnapshots, so sorting it in place
						// also puts backedupSnapList, which the loop below reads, in oldest-first
						// order.
						List<StorageSnapshot> backedSortedList = getOldestFristStortedSnapshots(backedupSnapList);
						List<StorageSnapshot>snapshotsToReplicate = new ArrayList<StorageSnapshot>();
					try {
						VsnapStorageReplication replica = (VsnapStorageReplication) replication;
						VsnapReplicaRelationship relationship = replica.getVsnapReplicaRelationship();

						String lastSuccessSnapId = relationship.getLast_success_snap_id();
     
						VsnapStorageVolume targetVol = (VsnapStorageVolume) replica.getTarget();
						// A replica that already holds a target volume object is skipped, and the
						// next relationship is tried.
						if (targetVol != null) {
							continue;
						}
							
						StorageVolume targetVolume = null;
						try {
							 // If the remote volume cannot be found, every source snapshot is
							 // returned oldest first, as a full resend.
							 targetVolume = targetServer.getVolume(relationship.getRemote_vol_id(), null);
						}catch (StorageVolumeNotFoundException e) {
							logger.info("Unable to find target volume for presvious replication "+relationship.getRemote_vol_name());
							return backedSortedList;
						}
						
						if (targetVolume == null) {
							// Continue to next replication
							continue;

						}
						targetVol = (VsnapStorageVolume) targetVolume;
						StorageSnapshot[] replicatedSnaphots = targetVol.getSnapshots();
						//newly created replicaiton
						if (replicatedSnaphots == null || replicatedSnaphots.length == 0){
							return backedSortedList;
						}
						// An empty target or a missing last-success id also means a full resend,
						// oldest first.
						if (lastSuccessSnapId == null){
						
							return backedSortedList;
						}
						
						StorageSnapshot lastReplicatedSnap = null;
						try {
							// The last successfully replicated snapshot is looked up on the source
							// server. If it is not found, that is logged and lastReplicatedSnap
							// stays null, which leads to a full resend below.
							lastReplicatedSnap = this.storageServer.getSnapshot(lastSuccessSnapId,null);
						}catch (StorageSnapshotNotFoundException e) {
							logger.info("Last replicated snapshot snot found on Storage " + this.storageServer.getName()+" snapshot id" + lastSuccessSnapId);
							LogUtil.jobLog(logger, LogMessages.VSNAP_LAST_REPLICATED_SNAP_NOT_FOUND, new Object[] {this.storageServer.getName(),lastSuccessSnapId});
						
						}
						//we do not find any match means first time replication of volume
						if(lastReplicatedSnap == null ){
							return backedSortedList;
						}
						
						for(StorageSnapshot backedSnapshot:backedupSnapList){
							boolean isReplicated = false;
							// Only snapshots created strictly after the last replicated one are
							// kept, oldest first. With source snapshots at t1 < t2 < t3 and the
							// last success at t2, the result is [t3]; a snapshot created exactly
							// at t2 counts as already replicated.
							if(backedSnapshot.getCreationTime().after(lastReplicatedSnap.getCreationTime())){
								isReplicated = false;
							} else {
								isReplicated = true; 
							}
							
							if(!isReplicated){
								snapshotsToReplicate.add(backedSnapshot);
							}
						}
						return snapshotsToReplicate;
					} catch (Exception e) {
						// A failure while checking this relationship is logged to the job and the
						// log, and the loop continues. If no relationship gives a result, the
						// method ends with an empty list.
						LogUtil.jobLog(logger, LogMessages.ERROR_REPLICATION_RELATIONSHIP2,
								new Object[] { volume.getName(),e.getMessage() });
						logger.info("Exception occured while getting relationship info on volume " + volume.getName()+" reason " + e);
					}
					
				}
			}
		}
		return Collections.emptyList();
	}

	private List<StorageSnapshot> getOldestFristStortedSnapshots(List<StorageSnapshot> snapshots) {
		if (snapshots != null){
			// Sorts in place and returns the same list. Null snapshots come first, then snapshots
			// with a null creation time, then ascending creation time. For times 10:00, null and
			// 09:00, the order becomes null, 09:00, 10:00.
			Collections.sort(snapshots, new Comparator<StorageSnapshot>() {
		        @Override
		        public int compare(StorageSnapshot fc1, StorageSnapshot fc2) {
		        	if (fc1 == null || fc2 == null ){
		        		return (fc1 == null)?((fc2 == null)?0:-1): ((fc2 == null)?1:0);
		        	}
		        	if (fc1.getCreationTime() ==  null){
		        		return fc2.getCreationTime() ==  null ? 0 : -1;
		            } else if (fc2.getCreationTime() ==  null) {
		            	return 1;
		            }
		        	return fc1.getCreationTime().compareTo(fc2.getCreationTime());
		        }
		    });
		}
		return snapshots;
	}
	/**
	 * The flag changes only through setDestroyed; destroy() does not set it.
	 */
	public boolean isDestroyed() {
		return destroyed;
	}

	public void setDestroyed(boolean destroyed) {
		this.destroyed = destroyed;
	}
}
