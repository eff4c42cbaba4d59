/*
 * Presents one filesystem snapshot as a volume of type "FS_SNAPSHOT", so it can be mounted,
 * unmounted and destroyed like other volumes. Size, used size, thin provisioning, server and group
 * keys, storage name, pool and native resource id are all read from the snapshot's source volume
 * (snapshot.getVolume()), so they describe the source filesystem rather than the snapshot.
 * Destroy, mount and the NFS and CIFS unmounts hand the work to the held snapshot and turn any
 * XSBException into the matching volume exception. Snapshot, clone, resize, replication, file
 * restore, incremental sync and async snapshot operations throw straight away with a fixed message
 * instead.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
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

/**
 * The wrapped snapshot is the only state added over the filesystem volume, and almost every
 * overridden method either reads through it or throws.
 */
public class EmcVnxStorageVolumeFsSnapshot extends EmcVnxStorageVolumeFs {
    /**
     * Returned by getStorageVendor; being static, the same string is shared by every instance.
     */
    private static String VENDOR = "DGC";
    /**
     * Set once in the constructor; it is both the parent returned by getParent and the route to
     * the source volume for property reads.
     */
    private EmcVnxStorageSnapshotFs snapshot;

    public EmcVnxStorageVolumeFsSnapshot(EmcVnxStorageSnapshotFs snapshot) {
        // The key gets a ":VOLUME" suffix, so a snapshot keyed "K1" yields a volume keyed
        // "K1:VOLUME" and the two never collide, while id and name are the snapshot's own. A null
        // snapshot fails here with a NullPointerException before the field is set.
        super(snapshot.getKey() + ":VOLUME", snapshot.getId(), snapshot.getName());
        this.snapshot = snapshot;
    }

    @Override
    public String getStorageVolumeType() {
        return "FS_SNAPSHOT";
    }

    @Override
    public String getStorageServerKey() {
        // Server key comes from the source volume, so this snapshot volume resolves to the same
        // storage server as its origin.
        return snapshot.getVolume().getStorageServerKey();
    }

    @Override
    public String getStorageName() {
        return snapshot.getVolume().getStorageName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSize() {
        // Reports the source volume's size, not the space the snapshot itself consumes.
        return snapshot.getVolume().getSize();
    }

    @Override
    public long getUsedSize() {
        return snapshot.getVolume().getUsedSize();
    }

    @Override
    public long resize(long newSize) throws StorageVolumeResizeException {
        // Every resize attempt fails, whatever newSize is, since a snapshot cannot be resized
        // here.
        throw new StorageVolumeResizeException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    @Override
    public boolean isThinProvisioned() {
        return snapshot.getVolume().isThinProvisioned();
    }

    @Override
    public String getServerGroupKey() {
        return snapshot.getVolume().getServerGroupKey();
    }

    @Override
    public StorageSnapshot getSnapshot(String snapshotId) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        // Snapshots cannot be nested, so lookups of snapshots on this volume always fail;
        // getSnapshots and getSnapshotByName behave the same way.
        throw new StorageSnapshotGetException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    @Override
    public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroups, boolean isPermanent, boolean isInstantSplit, boolean stretchVolume)
            throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException {
        // Cloning from this volume always fails; the snapshot argument is not examined.
        throw new StorageVolumeCloneException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    public StorageVolume[] cloneSnapshot(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isPermanent, boolean isInstantSplit,
            boolean stretchVolume) throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException,
            StorageVolumeNotFoundException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        // Always fails, and with a split exception rather than a clone exception, so callers
        // catching only StorageVolumeCloneException will not see it.
        throw new StorageVolumeSplitException(getStorage(), getServer(), "Not supported", null);
    }

    @Override
    public void destroy() throws StorageConnectionException, StorageVolumeDestroyException {
        // Storage and server are fetched before the try block so the wrapped exception can carry
        // them.
        EmcVnxStorage storage = getStorage();
        EmcVnxStorageServer server = getServer();

        try {
            // Removes the snapshot itself on the array; afterwards this object and its parent both
            // refer to a snapshot that no longer exists.
            snapshot.destroy();
        } catch (XSBException e) {
            throw new StorageVolumeDestroyException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * If path is null or empty, then path uses the snapshot-name
     */
    @Override
    public String mount(String path) throws StorageConnectionException, StorageVolumeMountException {
        EmcVnxStorage storage = getStorage();
        EmcVnxStorageServer server = getServer();

        try {
            // Path normalisation: null or "" becomes the snapshot name; "/snap1" becomes "snap1";
            // "a/b" is left as is. Only one leading slash is removed, so "//x" becomes "/x".
            if ((path == null) || path.isEmpty()) {
                path = snapshot.getName();
            } else if (path.startsWith("/")) {
                path = path.substring(1);
            }

            // Mounting always means creating an NFS share; the export path the snapshot returns is
            // handed back unchanged to the caller.
            String exportPath = snapshot.createNfsShare(path);
            return exportPath;
        } catch (XSBException e) {
            throw new StorageVolumeMountException(storage, server, e.getMessage(), e);
        }
    }

    @Override
    public StorageVolumeMounter getVolumeMounter() throws StorageConnectionException, StorageVolumeMountException {
        // The mounter is built around this snapshot volume, so mount and unmount calls it makes
        // route back to the overrides in this class.
        return new EmcVnxStorageVolumeMounter(this);
    }

    @Override
    public StorageSplitTask split() throws StorageConnectionException, StorageVolumeSplitException {
        throw new StorageVolumeSplitException(getStorage(), getServer(), "Not supported", null);
    }

    @Override
    public EmcVnxStorageObject getParent() {
        // Parent is the snapshot, not the source volume; use getSnapshot().getVolume() to reach
        // the source.
        return snapshot;
    }

    @Override
    public StorageSnapshot createSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume,
            SafeguardParams safeguardParams) throws StorageConnectionException, StorageSnapshotCreateException {
        throw new StorageSnapshotCreateException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    @Override
    public StorageSnapshot updateSnapshot(String snapshotId, Map<String, Object> updateParams) throws StorageConnectionException, StorageSnapshotUpdateException {
        // Updating snapshots is not available on a snapshot volume; the call fails for any id and
        // parameters.
        throw new StorageSnapshotUpdateException(getStorage(), getServer(), "Not implemented", null);
    }

    @Override
    public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes) throws StorageConnectionException, StorageSnapshotCondenseException {
        // Both condense overloads fail unconditionally, so no snapshot pruning can be driven from
        // this volume.
        throw new StorageSnapshotCondenseException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    public void condenseSnapshots(List<String> snapshotPrefixes, long condenseTime) throws StorageConnectionException, StorageSnapshotCondenseException {
        throw new StorageSnapshotCondenseException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    @Override
    public StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
        // Listing snapshots always fails instead of returning an empty array, so callers must
        // catch the exception.
        throw new StorageSnapshotGetException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    @Override
    public void unmountCifs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException {
        EmcVnxStorage storage = getStorage();
        EmcVnxStorageServer server = getServer();

        try {
            // Tears down the snapshot's CIFS share; an XSBException is rethrown as an unmount
            // exception with storage and server attached.
            snapshot.destroyCifsShare();
        } catch (XSBException e) {
            throw new StorageVolumeUnmountException(storage, server, e.getMessage(), e);
        }
    }

    @Override
    public void unmountNfs(String path) throws StorageConnectionException, StorageVolumeUnmountException {
        EmcVnxStorage storage = getStorage();
        EmcVnxStorageServer server = getServer();

        try {
            // Tears down the snapshot's NFS share, the one mount() creates; errors are wrapped the
            // same way as the CIFS case.
            snapshot.destroyNfsShare();
        } catch (XSBException e) {
            throw new StorageVolumeUnmountException(storage, server, e.getMessage(), e);
        }
    }

    @Override
    public StorageFileRestoreStatus[] restoreFile(String name, String[] sourcePaths, String[] destinationPaths, StorageVolume targetVolume)
            throws StorageConnectionException, StorageFileRestoreException {
        // File-level restore from this volume always fails before any paths are looked at.
        throw new StorageFileRestoreException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StorageVolumeRestore getStorageVolumeRestore() {
        // Returns null rather than a restore helper, so callers must check for null before use.
        return null;
    }

    @Override
    String getNativeStorageResourceId() {
        // Native resource id is the source volume's, so array-level lookups by this id land on the
        // source filesystem.
        return snapshot.getVolume().getNativeStorageResourceId();
    }

    /**
     * Same object as getParent but typed as the filesystem snapshot, avoiding a cast for callers
     * that need snapshot operations.
     */
    public EmcVnxStorageSnapshotFs getSnapshot() {
        return snapshot;
    }

    @Override
    public StorageIncVolumeInfo createIncSnapshot(String name, String incStoragePoolId, String incSnapPrefix) throws StorageConnectionException, StorageSnapshotCreateException {
        throw new StorageSnapshotCreateException(getStorage(), getServer(), "Not supported", null);
    }

    @Override
    public PluginStorageCatalogVolume getCatalogObject() {
        // Builds the catalog entry from this volume with a null second argument, using the storage
        // and server resolved at call time.
        return StorageCatalogUtil.getVolumeCatalogObject(this, null, getStorage(), getServer());
    }

    /**
     * Returns parent's storage pool
     *
     */
    @Override
    public String getStoragePoolId() {
        return snapshot.getVolume().getStoragePoolId();
    }

    @Override
    public StorageReplicationVolume[] getReplications(StorageSession session) throws StorageConnectionException, StorageReplicationGetException {
        // Replication queries always fail on a snapshot volume; no session call is made.
        throw new StorageReplicationGetException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    @Override
    public StorageReplicationVolume createReplication(String name, String prefix, StoragePool pool, StorageVolume targetVolume, StorageReplication.ReplicationParams options)
            throws StorageConnectionException, StorageReplicationCreateException {
        // Creating a replication always fails; the pool, target and options are ignored.
        throw new StorageReplicationCreateException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    @Override
    public String getStorageVendor() {
        // Always "DGC", shared through the static field.
        return VENDOR;
    }

    public StorageSnapshot getSnapshotByName(String snapshotName) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        throw new StorageSnapshotGetException(getStorage(), getServer(), "This volume is a snapshot", null);
    }

    /**
     * Each call returns a fresh Date, so the value changes between calls and is not read from the
     * snapshot.
     */
    @Override
    public Date getCreationTime() {
        // Returns the current time
        return new Date();
    }

    @Override
    public boolean isAutoGrowVadpRepSupported(StorageSession storagesession) throws StorageConnectionException, StorageReplicationGetException {
        // Always false, without touching the session, so auto-grow replication is never offered
        // for this volume.
        return false;
    }

    @Override
    public StorageIncVolumeInfo createIncSnapshotToMimicCg(String name, String incStoragePoolId, String incSnapPrefix) throws StorageConnectionException, StorageSnapshotCreateException {
        // Creating incremental snapshots for consistency-group emulation always fails here.
        throw new StorageSnapshotCreateException(getStorage(), getServer(), "Not implemented", null);
    }

    @Override
    public void StorageIncSnapshotSync(String incSnapshotId, String storagePoolId, String incSnapPrefix)
            throws StorageConnectionException, StorageIncSnapshotSyncException {
        // Incremental snapshot sync always fails; this and the next three methods make up the
        // incremental flow, none of which runs here.
        throw new StorageIncSnapshotSyncException(getStorage(), getServer(), "Not implemented", null);
    }

    @Override
    public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix) throws StorageConnectionException {
        // Reports "Not implemented" through StorageConnectionException, the only checked exception
        // the signature declares.
        throw new StorageConnectionException(getStorage(), getServer(), "Not implemented", null);
    }

    @Override
    public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists, String incSnapPrefix)
            throws StorageConnectionException, StorageIncSnapshotSyncException {
        // Starting data sync to an incremental volume always fails.
        throw new StorageIncSnapshotSyncException(getStorage(), getServer(), "Not implemented", null);
    }

    @Override
    public void waitForSyncToComplete(String fcMappingId, boolean isExistingIncFlashcopyMapping, String incSnapPrefix)
            throws StorageConnectionException, StorageIncSnapshotSyncException {
        // Waiting for sync always fails at once rather than blocking.
        throw new StorageIncSnapshotSyncException(getStorage(), getServer(), "Not implemented", null);
    }

    @Override
    public void prepareAsyncSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume, StorageParams storageParams, SafeguardParams safeguardParams) throws StorageConnectionException, StorageSnapshotPrepareException {
        // The async snapshot flow is unavailable: prepare, start, get and destroy each fail with
        // "Not implemented".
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
    public void destroyAsyncSnapshot(StorageParams source) throws StorageConnectionException, StorageSnapshotDestroyException {
        throw new StorageSnapshotDestroyException(getStorage(), getServer(), "Not implemented", null);
    }

    public StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId){
        // Always null, for any offload target and snapshot id.
        return null;
    }

    public List<StorageSnapshot> isCloudSnapshot(String snapshotName, String offloadTarget){
        // Always null rather than an empty list, so callers must check for null before iterating.
        return null;
    }
}
