/*
 * Presents one VNX file system, held as an EMCVNXFileSystem, as a storage volume that belongs to
 * an EmcVnxStorageServer. Size, used size, thin flag, pool and native resource id are all read
 * from the cached fs object, and resize replaces that object with the one the provider returns.
 * Array calls get the client and provider from getStorage(), and provider failures are rethrown as
 * the operation's own storage exception, carrying the storage and server. Snapshot lookup, cloning
 * from a snapshot, deletion and resize reach the array. Many other operations reject the call at
 * once by throwing their exception type, without contacting the array.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXObjectNotFoundException;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXSnapshotNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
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
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EmcVnxStorageVolumeFsFs extends EmcVnxStorageVolumeFs {
	/**
	 * Static vendor string that getStorageVendor returns unchanged for every instance; no method
	 * of this class writes to it.
	 */
	private static String VENDOR = "DGC";
	/**
	 * Owning server, set once by the constructor and returned by getParent; the other methods use
	 * the getServer() accessor instead of this field.
	 */
	private EmcVnxStorageServer server;
	/**
	 * Cached file system description; the size, thin, pool, resource-id and catalog methods read
	 * it without refreshing, so they reflect the last fetch or resize.
	 */
	private EMCVNXFileSystem fs;

	/**
	 * Builds the volume key from the server key and the file system primary key joined by a colon,
	 * so server key "S1" and primary key "42" give "S1:42"; the primary key and file system name
	 * go to the superclass as the other two values.
	 */
	public EmcVnxStorageVolumeFsFs(EmcVnxStorageServer server, EMCVNXFileSystem fs) {
    	super(server.getKey()+":"+fs.getPrimaryKey(), fs.getPrimaryKey(), fs.getName());
    	this.server = server;
    	this.fs = fs;
	}
	
	@Override
	public String getStorageVolumeType() {
		return "FS";
	}

	@Override
	public String getStorageServerKey() {
		return server.getKey();
	}

	@Override
	public String getStorageName() {
		return server.getName();
	}

	@Override
	public long getSize() {
		return this.fs.getSizeTotal();
	}

	@Override
	public long getUsedSize() {
		return this.fs.getSizeUsed();
	}

	/**
	 * Resizes on the array by filesystem id, which differs from the primary key used in the volume
	 * key, and returns the new total size that the array reports.
	 */
	@Override
	public long resize(long newSize) throws StorageConnectionException,
			StorageVolumeResizeException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();

		try {
			// The cached fs is reassigned only after the provider returns, so on failure the
			// previous description and sizes stay in place.
			this.fs = provider.resizeFileSystem(client, this.fs.getFilesystemId(), newSize);
		} catch (Exception e) {
			throw new StorageVolumeResizeException(storage, server, e
					.getMessage(), e);
		}
		return this.fs.getSizeTotal();
	}

	/**
	 * A thin flag that the array does not report (null) counts as not thin.
	 */
	@Override
	public boolean isThinProvisioned() {
		Boolean isThinEnabled = this.fs.getIsThinEnabled();
		if (isThinEnabled != null) {
			return isThinEnabled;
		}
		return false;
	}

	@Override
	public String getServerGroupKey() {
		return "";	//Not implemented
	}

	/**
	 * Looks the snapshot up by key alone, passing null as the second provider argument, and wraps
	 * the result with this volume as its owner.
	 */
	@Override
	public StorageSnapshot getSnapshot(String snapshotKey) throws StorageConnectionException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();

		try {
			EMCVNXSnapshot snapshot = provider.getSnapshot(client, null, snapshotKey);
			return new EmcVnxStorageSnapshotFs(this, snapshot);
		} catch (EMCVNXObjectNotFoundException e) {
			throw new StorageSnapshotNotFoundException(storage, server, e
					.getMessage(), e);
		} catch (EMCVNXSnapshotNotFoundException e) {
			throw new StorageSnapshotNotFoundException(storage, server, e
					.getMessage(), e);
		} catch (XSBException e) {
			throw new StorageSnapshotGetException(storage, server, e
					.getMessage(), e);
		}
	}

	/**
	 * Clones by copying the given snapshot under cloneName and exposing the copy as a new volume;
	 * the copy is the new volume's only link to the array object.
	 */
	@Override
	public StorageVolume clone(StorageSnapshot ss, String cloneName,
			String[] serverGroupKeys, boolean isPermanent, boolean isInstantSplit,
			boolean stretchVolume) throws StorageConnectionException,
			StorageVolumeCloneException, StorageVolumeExistsException,
			StorageVolumeGetException, StorageVolumeNotFoundException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		EmcVnxStorageSnapshotFs copy = null;
		// Instant split is refused before any array work, so nothing has to be cleaned up on this
		// path.
		if ( isInstantSplit ) {
			throw new StorageVolumeCloneException(storage, server, "Not supported", null);
		}
		try {
			// Precondition: ss must be an EmcVnxStorageSnapshotFs; any other type raises
			// ClassCastException, which the XSBException handler below does not catch.
			EmcVnxStorageSnapshotFs snapshot = (EmcVnxStorageSnapshotFs)ss;
			copy = snapshot.copy(cloneName);
			return new EmcVnxStorageVolumeFsSnapshot(copy);
		} catch (XSBException e) {
			// copy is non-null only once snapshot.copy has returned, so a failure inside copy
			// destroys nothing, while a failure after it removes the new copy.
			try {
				//Cleanup in case an object was created
				if ( copy != null) {
					// A failure while destroying the copy is swallowed so that the original clone
					// error is the one reported.
					copy.destroy();
				}
			} catch (XSBException ex) {
				//Ignore
			}
			throw new StorageVolumeCloneException(storage, server, e
					.getMessage(), e);
		}
	}

	/**
	 * Rejects every call by throwing StorageVolumeCloneException before any array work.
	 */
	public StorageVolume[] cloneSnapshot(StorageSnapshot ss,
			String snapshotSetName, String[] serverGroupKeys, boolean isPermanent,
			boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException,
			StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
    	throw new StorageVolumeCloneException(storage, server, "Not supported", null);
	}

	/**
	 * Deletes the file system on the array by getId(); the cached fs is left as it was, and
	 * provider errors become StorageVolumeDestroyException.
	 */
	@Override
	public void destroy() throws StorageConnectionException, StorageVolumeDestroyException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		EMCVNXClient client = storage.getClient();
		EMCVNXProvider provider = storage.getProvider();
		try {
			provider.deleteFileSystem(client, getId(), true);
		} catch (XSBException e) {
			throw new StorageVolumeDestroyException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Mounting is refused with StorageVolumeMountException; the same holds for getVolumeMounter
	 * below.
	 */
	@Override
	public String mount(String path) throws StorageConnectionException,
			StorageVolumeMountException {
    	EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
    	throw new StorageVolumeMountException(storage, server, "Not supported", null);
	}

	@Override
	public StorageVolumeMounter getVolumeMounter() throws StorageConnectionException,
			StorageVolumeMountException {
    	EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageVolumeMountException(storage, server, "Not supported", null);
	}

	/**
	 * Splitting is refused with StorageVolumeSplitException before any array work.
	 */
	@Override
	public StorageSplitTask split() throws StorageConnectionException,
			StorageVolumeSplitException {
    	EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageVolumeSplitException(storage, server, "Not supported", null);
	}

	/**
	 * Returns the server given to the constructor, not the value of getServer().
	 */
	@Override
   	public EmcVnxStorageObject getParent() {
   		return this.server;
   	}

	/**
	 * Snapshot creation on this volume type always throws StorageSnapshotCreateException, so
	 * callers get no snapshot object back.
	 */
	@Override
	public StorageSnapshot createSnapshot(String snapshotName,
			String storagePoolId, Boolean replicate, Boolean isAutoDelete,
			Boolean stretchVolume, SafeguardParams safeguardParams)
			throws StorageConnectionException, StorageSnapshotCreateException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotCreateException(storage, server, "Not implemented", null);
	}

	@Override
	public StorageSnapshot updateSnapshot(String snapshotId,
			Map<String, Object> params) throws StorageConnectionException,
			StorageSnapshotUpdateException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotUpdateException(storage, server, "Not implemented", null);
	}

	/**
	 * Both condense variants throw StorageSnapshotCondenseException without reading days, count,
	 * labels or date.
	 */
	@Override
	public StorageCondenseResults condenseSnapshots(int days, int count, List<String> label)
			throws StorageConnectionException, StorageSnapshotCondenseException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotCondenseException(storage, server, "Not implemented", null);
	}

	public void condenseSnapshots(List<String> labels, long date)
			throws StorageConnectionException, StorageSnapshotCondenseException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotCondenseException(storage, server, "Not implemented", null);
	}

	/**
	 * Listing snapshots throws StorageSnapshotGetException; a single snapshot can only be fetched
	 * by key through getSnapshot.
	 */
	@Override
	public StorageSnapshot[] getSnapshots() throws StorageConnectionException,
			StorageSnapshotGetException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotGetException(storage, server, "Not implemented", null);
	}

	/**
	 * Both unmount variants throw StorageVolumeUnmountException whatever share name or path is
	 * passed.
	 */
	@Override
	public void unmountCifs(String shareName) throws StorageConnectionException,
			StorageVolumeUnmountException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageVolumeUnmountException(storage, server, "Not implemented", null);
	}

	@Override
	public void unmountNfs(String mountPath) throws StorageConnectionException,
			StorageVolumeUnmountException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageVolumeUnmountException(storage, server, "Not implemented", null);
	}

	/**
	 * File-level restore is refused with StorageFileRestoreException before any paths are read.
	 */
	@Override
	public StorageFileRestoreStatus[] restoreFile(String name,
			String[] sourcePaths, String[] destinationPaths, StorageVolume targetVolume)
			throws StorageConnectionException, StorageFileRestoreException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageFileRestoreException(storage, server, "Not supported", null);
	}

    @Override
    public StorageVolumeRestore getStorageVolumeRestore() {
    	return new EmcVnxStorageVolumeRestore(this);
    }

    @Override
    String getNativeStorageResourceId() {
    	return this.fs.getStorageResourceID();
    }
    
    /**
     * Incremental snapshot creation is refused with StorageSnapshotCreateException, as is
     * createIncSnapshotToMimicCg further down.
     */
    @Override
    public StorageVolume.StorageIncVolumeInfo createIncSnapshot(String snapshotName, String storageIncPoolId, String incSnapPrefix)
    		throws StorageConnectionException, StorageSnapshotCreateException {
    	EmcVnxStorage storage = this.getStorage();
    	EmcVnxStorageServer server = this.getServer();
    	throw new StorageSnapshotCreateException(storage, server, "Not supported", null);
    }

	@Override
	public PluginStorageCatalogVolume getCatalogObject() {
		return StorageCatalogUtil.getVolumeCatalogObject(this, this.fs, this.getStorage(), this.getServer());
	}

	@Override
	public String getStoragePoolId() {
		ObjectReferenceWithId pool = this.fs.getPool();
		return (pool != null) ? pool.getId() : null;
	}

	/**
	 * Replication listing and creation both throw their replication exceptions before the session,
	 * pool or target is read.
	 */
	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session)
			throws StorageConnectionException, StorageReplicationGetException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageReplicationGetException(storage, server, "Not implemented", null);
	}

	@Override
	public StorageReplicationVolume createReplication(String name, 
			String prefix, StoragePool pool,
            StorageVolume targetVolume, StorageReplication.ReplicationParams options)
            throws StorageConnectionException,
            StorageReplicationCreateException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageReplicationCreateException(storage, server, "Not implemented", null);
	}

    @Override
    public String getStorageVendor() {
    	return VENDOR;
    }

	/**
	 * Lookup by name is refused with StorageSnapshotGetException; lookup by key goes through
	 * getSnapshot.
	 */
	public StorageSnapshot getSnapshotByName(String snapshotName)
			throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
    	EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotGetException(storage, server, "Not supported", null);
	}
    
    @Override
    public Date getCreationTime() {
    	return new Date();
    }
    
    /**
     * Reports false without contacting the array, whatever session is passed.
     */
    @Override
    public boolean isAutoGrowVadpRepSupported(StorageSession storageSession)
    		throws StorageConnectionException, StorageReplicationGetException {
    	return false;
    }

	@Override
	public StorageVolume.StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName, String incStoragePoolId,
						String incSnapPrefix) throws StorageConnectionException, StorageSnapshotCreateException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotCreateException(storage, server, "Not supported", null);
	}

	/**
	 * The incremental sync methods, StorageIncSnapshotSync, startSyncDataToIncrementalVolume and
	 * waitForSyncToComplete, each throw StorageIncSnapshotSyncException before their arguments are
	 * read.
	 */
	@Override
	public void StorageIncSnapshotSync(String incSnapshotId, String storagePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException{
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageIncSnapshotSyncException(storage, server, "Not supported", null);
	}

	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix) throws StorageConnectionException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageConnectionException(storage, server, "Not supported", null);
	}

	@Override
	public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists, String incSnapPrefix)
			throws  StorageConnectionException, StorageIncSnapshotSyncException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageIncSnapshotSyncException(storage, server, "Not supported", null);
	}

	@Override
	public void waitForSyncToComplete(String fcMappingId, boolean isalreadyExists, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException{
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageIncSnapshotSyncException(storage, server, "Not supported", null);
	}

	/**
	 * The asynchronous snapshot sequence of prepare, start, get and destroy throws at each step
	 * with that step's exception type, so no step finds any state left by an earlier one.
	 */
	@Override
	public void prepareAsyncSnapshot(String snapshotName,
			String storagePoolId, Boolean replicate, Boolean isAutoDelete,
			Boolean stretchVolume, StorageParams params,
			SafeguardParams safeguardParams) throws StorageConnectionException,
			StorageSnapshotPrepareException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotPrepareException(storage, server, "Not implemented", null);
	}

	@Override
	public void startAsyncSnapshot() throws StorageConnectionException,
			StorageSnapshotStartException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotStartException(storage, server, "Not implemented", null);
	}

	public StorageSnapshot getAsyncSnapshot() throws StorageConnectionException,
			StorageSnapshotGetException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotGetException(storage, server, "Not implemented", null);
	}

	@Override
	public void destroyAsyncSnapshot(StorageParams storageParams)
			throws StorageConnectionException, StorageSnapshotDestroyException {
		EmcVnxStorage storage = this.getStorage();
		EmcVnxStorageServer server = this.getServer();
		throw new StorageSnapshotDestroyException(storage, server, "Not implemented", null);
	}

	public StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId) {
		return null;
	}

	public List<StorageSnapshot> isCloudSnapshot(String snapshotName, String offloadTarget) {
		return null;
	}
}
