/*
 * Adapts one volume record from the storage SDK client to the StorageVolume contract, paired with
 * the SdkStorageServer that produced it. Getters answer from the cached Volume record without
 * contacting the storage. Resize, clone, destroy and snapshot listing, lookup and creation each
 * open a fresh VolumeClient or SnapshotClient on getConnection() and wrap any returned records in
 * new SdkStorageVolume or SdkStorageSnapshot objects. Failures from those calls go through
 * StorageExceptionFactory, tagged with the checked exception type that belongs to that operation.
 * Asynchronous snapshots, replication, incremental sync, mounting and splitting throw
 * UnsupportedOperationException, and several other members return fixed false or null values.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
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
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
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
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.Snapshot;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.SnapshotClient;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.SnapshotCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.Volume;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.VolumeClient;
import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.VolumeCreateParam;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.SyncStorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storagesdk.exception.StorageExceptionFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a single SDK Volume together with its owning server; the Volume is stored once and never
 * refreshed, so every value derived from it reflects the state at construction.
 */
public class SdkStorageVolume extends SdkBaseStoragePathObject implements StorageVolume {

    private static final Logger logger = LoggerFactory.getLogger(SdkStorageVolume.class);
    /**
     * Owning server, shared with every snapshot and clone this volume creates so they resolve the
     * same storage key and name.
     */
    private final SdkStorageServer server;
    /**
     * Cached SDK record that supplies the type, sizes, pool, vendor, serial, partner and subsystem
     * fields used below.
     */
    private final Volume volume;

    public SdkStorageVolume(SdkStorageServer server, Volume volume) {
        // The SDK volume id and name become the identity of the base path object before the fields
        // are assigned.
        super(server, StorageObjectType.VOLUME, volume.getVolumeId(), volume.getName());
        this.server = server;
        this.volume = volume;
    }

    public SdkStorageServer getRestStorageServer() {
        return server;
    }

    @Override
    public String getStorageVolumeType() {
        // Read from the cached record, so a type change on the storage is not seen until a new
        // wrapper is built.
        return volume.getType();
    }

    @Override
    public String getStorageVolumeLogType() {
        // No log volume type is tracked for SDK volumes, so callers always receive null here.
        return null;
    }

    @Override
    public String getStorageServerKey() {
        return server.getKey();
    }

    @Override
    public String getStorageName() {
        // Display name comes from the server object held by SdkStorageServer, not from the volume
        // record.
        return server.getServer().getName();
    }

    @Override
    public String getStorageVendor() {
        return volume.getVendor();
    }

    @Override
    public String[] getStorageDiskIds() {
        // A volume maps to exactly one disk, so the array always has one element, the volume
        // serial, even if that serial is null.
        return new String[] { volume.getSerial() };
    }

    @Override
    public int getMaxNameLength() {
        return volume.getMaxNameLength();
    }

    @Override
    public long getSize() {
        // Cached value; after a successful resize this still reports the size from construction
        // time.
        return volume.getSize();
    }

    @Override
    public long getUsedSize() {
        return volume.getUsedSize();
    }

    @Override
    public long resize(long newSize) throws StorageConnectionException, StorageVolumeResizeException {
        try {
            // A new client is built on each call from the current connection, so no client state
            // carries over between operations.
            VolumeClient client = new VolumeClient(getConnection());
            client.resize(volume.getVolumeId(), newSize);
            return newSize;
        } catch (Exception e) {
            // Any exception, runtime ones included, is handed to the factory with
            // StorageVolumeResizeException as the target type; the cast to Long only satisfies the
            // method's return type.
            return (Long) StorageExceptionFactory.throwEx(this, e, StorageVolumeResizeException.class);
        }
    }

    @Override
    public boolean isThinProvisioned() {
        return volume.isThinProvisioned();
    }

    @Override
    public String getServerGroupKey() {
        // SDK volumes belong to no server group, so an empty key is returned instead of null.
        return "";
    }

    @Override
    public String getStoragePoolId() {
        return volume.getPoolId();
    }

    @Override
    public Date getCreationTime() {
        // The record keeps creation time as a string; SdkStorageUtil converts it to a Date on each
        // call.
        return SdkStorageUtil.timeStringToDate(volume.getCreationTime());
    }

    @Override
    public PluginStorageCatalogVolume getCatalogObject() {
        // Builds the catalog entry from both this wrapper and the raw record, along with the base
        // object's storage and server.
        return StorageCatalogUtil.getVolumeCatalogObject(this, volume, getStorage(), getServer());
    }

    @Override
    public StorageSnapshot getSnapshot(String snapshotId) throws StorageConnectionException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException {
        // Lookup by id: delegates with isName false.
        return getSnapshot(snapshotId, false);
    }

    @Override
    public StorageSnapshot getSnapshotByName(String snapshotName, String volumeId)
            throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        // Lookup by name: the volumeId argument is ignored and the search is always scoped to this
        // wrapper's own volume.
        return getSnapshot(snapshotName, true);
    }

    /**
     * Shared lookup for id and name: normalizes the identifier, queries one snapshot of this
     * volume and wraps it with this volume as parent.
     */
    public StorageSnapshot getSnapshot(String snapshotId, boolean isName)
            throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        try {
            // The identifier passes through SdkStorageUtil.getId whether it holds an id or a name,
            // so both lookup paths apply the same normalization.
            snapshotId = SdkStorageUtil.getId(snapshotId);
            SnapshotClient client = new SnapshotClient(getConnection());
            // Scoped by partner, subsystem and volume id taken from the cached record, plus the
            // flag telling the client how to read the identifier.
            Snapshot snapshot = client.get(volume.getPartnerId(), volume.getSubsystemId(), volume.getVolumeId(),
                    snapshotId, isName);
            return new SdkStorageSnapshot(this, snapshot);
        } catch (NotFoundRestException e) {
            throw StorageExceptionFactory.get(this, e, StorageSnapshotNotFoundException.class);
        } catch (Exception e) {
            return (StorageSnapshot) StorageExceptionFactory.throwEx(this, e, StorageSnapshotGetException.class);
        }
    }

    @Override
    public String formatToSnapshotName(String jobSnapShotName) {
        // Job snapshot names are used unchanged as storage snapshot names.
        return jobSnapShotName;
    }

    @Override
    public StorageSnapshot getParentSnapshot()
            throws StorageConnectionException, StorageSnapshotGetException {
        throw new UnsupportedOperationException();
    }

    /**
     * Clones by creating a new volume from the snapshot; serverGroupKeys and isInstantSplit are
     * accepted but not used.
     */
    @Override
    public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys,
            boolean isInstantSplit)
            throws StorageConnectionException, StorageVolumeCloneException,
            StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException {
        try {
            VolumeClient client = new VolumeClient(getConnection());
            VolumeCreateParam param = new VolumeCreateParam();
            param.setName(name);
            param.setSnapshot_id(snapshot.getId());
            // The clone inherits the source volume's type.
            param.setType(volume.getType());
            // The subsystem comes from the server id here, whereas createSnapshot takes it from
            // the volume record's subsystem id.
            param.setSubsystem_id(server.getId());
            Volume clone = client.create(null, param);
            // The new wrapper shares this volume's server, so the clone reports the same storage
            // key and name.
            StorageVolume storageClone = new SdkStorageVolume(server, clone);
            return storageClone;
        } catch (Exception e) {
            return (StorageVolume) StorageExceptionFactory.throwEx(this, e, StorageVolumeCloneException.class);
        }
    }

    @Override
    public StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot, String name, String[] serverGroups,
            boolean isInstantSplit) throws StorageConnectionException, StorageVolumeCloneException,
            StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException {
        // All arguments are passed unchanged to SyncStorageVolumeCloneTask.create, which receives
        // this volume as the clone source.
        return SyncStorageVolumeCloneTask.create(this, snapshot, name, serverGroups, isInstantSplit);
    }

    @Override
    public void destroy(boolean forced, boolean deleteRelationships)
            throws StorageConnectionException, StorageVolumeDestroyException {
        // forced and deleteRelationships are ignored; the delete is issued with this object's id
        // alone.
        try {
            VolumeClient client = new VolumeClient(getConnection());
            client.delete(null, getId());
        } catch (Exception e) {
            // No return is needed because the method is void; the factory call is the whole
            // failure path.
            StorageExceptionFactory.throwEx(this, e, StorageVolumeDestroyException.class);
        }
    }

    @Override
    public StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
        try {
            SnapshotClient client = new SnapshotClient(getConnection());
            // Lists every snapshot of this volume, scoped the same way as the single-snapshot
            // lookup.
            List<Snapshot> snapshots = client.get(volume.getPartnerId(), volume.getSubsystemId(), volume.getVolumeId());
            // Pre-sized to the result count; an empty result yields an empty array, not null.
            List<StorageSnapshot> list = new ArrayList<StorageSnapshot>(snapshots.size());
            for (Snapshot snapshot : snapshots) {
                // Each snapshot gets this volume as its parent wrapper.
                list.add(new SdkStorageSnapshot(this, snapshot));
            }
            return list.toArray(new StorageSnapshot[list.size()]);
        } catch (Exception e) {
            return (StorageSnapshot[]) StorageExceptionFactory.throwEx(this, e, StorageSnapshotGetException.class);
        }
    }

    @Override
    public StorageSnapshot createSnapshot(String snapshotName, String storagePoolId, Boolean replicate,
            Boolean isAutoDelete, StorageParams params) throws StorageConnectionException,
            StorageSnapshotCreateException {
        // Only the name, subsystem id and volume id are sent; storagePoolId, replicate,
        // isAutoDelete and params are accepted but not forwarded.
        try {
            SnapshotClient client = new SnapshotClient(getConnection());
            SnapshotCreateParams createParams = new SnapshotCreateParams();
            createParams.setName(snapshotName);
            createParams.setSubsystem_id(volume.getSubsystemId());
            createParams.setVolume_id(volume.getVolumeId());
            // The created record from the SDK is wrapped directly, without a second lookup.
            Snapshot snapshot = client.create(null, createParams);
            StorageSnapshot storageSnapshot = new SdkStorageSnapshot(this, snapshot);
            return storageSnapshot;
        } catch (Exception e) {
            return (StorageSnapshot) StorageExceptionFactory.throwEx(this, e, StorageSnapshotCreateException.class);
        }
    }

    /* not-supported StorageVolume API */
    @Override
    public StorageSnapshot updateSnapshot(String snapshotId, Map<String, Object> updateParams)
            throws StorageConnectionException, StorageSnapshotUpdateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes)
            throws StorageConnectionException, StorageSnapshotCondenseException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageFileRestoreStatus[] restoreFile(String name, String[] sourcePaths, String[] destinationPaths,
            StorageVolume targetVolume) throws StorageConnectionException, StorageFileRestoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void prepareAsyncSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete,
            StorageParams params) throws StorageConnectionException, StorageSnapshotPrepareException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageSnapshot getAsyncSnapshot(StorageParams params)
            throws StorageConnectionException, StorageSnapshotGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException,
            StorageSnapshotDestroyException, StorageSnapshotLockedException, StorageSnapshotPendingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cleanupAsyncSnap(StorageParams params)
            throws StorageConnectionException, StorageSnapshotLockedException, StorageSnapshotPendingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeClientAcess()
            throws StorageConnectionException, StorageLunUnmapException, StorageVolumeUnmountException {
        throw new UnsupportedOperationException();
    }

    @Override
    public SplitSupport getSplitSupported() {
        // Reports that no split is needed, so callers following this answer do not reach split(),
        // which throws.
        return SplitSupport.NOT_NEEDED;
    }

    @Override
    public StorageSplitTask split() throws StorageConnectionException, StorageVolumeSplitException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmountCifs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmountNfs(String path) throws StorageConnectionException, StorageVolumeUnmountException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageVolumeRestore getStorageVolumeRestore() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String mount(String path) throws StorageConnectionException, StorageVolumeMountException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageVolumeMounter getVolumeMounter(StorageVolume volume, String storageShareType)
            throws StorageConnectionException, StorageVolumeMountException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageLun[] getLuns() throws StorageConnectionException, StorageLunGetException {
        // Exposes the whole volume as a single LUN whose wrapper holds a reference to this volume.
        StorageLun[] luns = new StorageLun[1];
        luns[0] = new SdkStorageLun(this);
        return luns;
    }

    @Override
    public StorageLun getLun(String lunId) throws StorageConnectionException, StorageLunGetException {
        // Single-LUN lookup by id is unsupported even though getLuns returns one entry.
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageIncVolumeInfo createIncSnapshot(String snapshotName, String storageIncPoolId, String incSnapPrefix)
            throws StorageConnectionException, StorageSnapshotCreateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageReplicationVolume[] getReplications(StorageSession session)
            throws StorageConnectionException, StorageReplicationGetException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageReplicationVolume createReplication(String name, String prefix, StoragePool pool,
            StorageVolume targetVolume, StorageReplication.ReplicationParams options)
            throws StorageConnectionException, StorageReplicationCreateException {
        throw new UnsupportedOperationException();
    }

    /**
     * Always false, so callers never take the auto-grow replication path for SDK volumes.
     */
    @Override
    public boolean isAutoGrowVadpRepSupported(StorageSession session) throws StorageConnectionException, StorageReplicationGetException{
        //not supported
        return false;
    }

    @Override
    public StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName, String incStoragePoolId,
            String incSnapPrefix) throws StorageConnectionException, StorageSnapshotCreateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void StorageIncSnapshotSync(String incSnapshotId, String storagePoolId, String incSnapPrefix)
            throws StorageConnectionException, StorageIncSnapshotSyncException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix)
            throws StorageConnectionException {
        // Always false, so callers treat every incremental mapping as new.
        return false;
    }

    @Override
    public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists, String incSnapPrefix)
            throws StorageConnectionException, StorageIncSnapshotSyncException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void waitForSyncToComplete(String fcMappingId, boolean isalreadyExists,
            String incSnapPrefix) throws StorageConnectionException, StorageIncSnapshotSyncException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageReplicationVolume prepareVolumeReplicationAsync(StoragePool pool,
            StorageVolume targetVolume, StorageReplication.ReplicationParams options)
            throws StorageConnectionException, StorageReplicationCreateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageReplicationVolume createReplication(StorageReplication.ReplicationParams options)
            throws StorageConnectionException, StorageReplicationCreateException {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageReplicationVolume getReplication(StorageReplication.ReplicationParams options)
            throws StorageConnectionException, StorageReplicationGetException,
            StorageReplicationCreateException, StoragePoolGetException, StorageOffloadException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasReplicationRelationshipOnVolume(String partnerType)
            throws StorageConnectionException, StoragePoolGetException {
        // Always false, so callers see no replication relationship on this volume for any partner
        // type.
        return false;
    }

    @Override
    public void destroyAllReplicationOnVolume(String partnerType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void destroyStorageReplicationOnVolume(String storageReplicationId, String partnerType)
            throws StorageReplicationDeleteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getOffloadPartnerId() {
        // Same partner id that scopes every snapshot lookup and listing above.
        return volume.getPartnerId();
    }

    @Override
    public String getOffloadPartnerType() {
        // Partner type read from the cached record alongside the partner id.
        return volume.getPartnerType();
    }

    @Override
    public String getOffloadProviderId() {
        // No offload provider id is available for SDK volumes, so null is returned.
        return null;
    }

    @Override
    public StorageVolume updateVolume(StorageVolumeUpdateParam updateParams)
            throws StorageVolumeNotFoundException, StorageVolumeUpdateException {
        return null;
    }

    @Override
    public Boolean isSyncWrite() {
        // Reports asynchronous writes; the primitive false is boxed to Boolean.
        return false;
    }

    @Override
    public StorageFolder getStorageFolder(String path) throws StorageFolderPathException {
        return null;
    }

    @Override
    public List<String> getHostIds() {
        return null;
    }

    @Override
    public StorageReplicationVolume getStorageReplicationToTargetServer(StorageServer targetServer,
            StorageReplication.ReplicationParams options) {
        return null;
    }
}
