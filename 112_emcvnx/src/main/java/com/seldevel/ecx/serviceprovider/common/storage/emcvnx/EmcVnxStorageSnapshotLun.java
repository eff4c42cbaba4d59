/*
 * Represents one LUN's share of a VNX snapshot group. The group snapshot supplies the key, id and
 * name handed to the base class. A per-LUN snapshot backs the snapshot id, creation time and
 * attachment state; it is either the group snapshot itself or one found by scanning every snapshot
 * on the array. attach and detach go through the storage's provider and client, then re-read the
 * per-LUN snapshot so isAttached and getAttachedWWN see the array's new state. copy routes a
 * copied group snapshot back through the resolving constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotAttachParam;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.Date;

public class EmcVnxStorageSnapshotLun extends EmcVnxStorageSnapshot {
    private EmcVnxStorageVolumeLunLun volume;
    private EMCVNXSnapshot groupSnapshot;
    private EMCVNXSnapshot snapshot;

    /**
     * Resolves the per-LUN snapshot during construction, which may query the array. The key joins
     * the volume key and the group's primary key with a colon, so volume key "vol7" and group key
     * "42" give "vol7:42".
     */
    public EmcVnxStorageSnapshotLun(EmcVnxStorageVolumeLunLun volume,
            EMCVNXSnapshot groupSnapshot) throws StorageConnectionException {
        super(volume.getKey() + ":" + groupSnapshot.getPrimaryKey(),
                groupSnapshot.getPrimaryKey(), groupSnapshot.getName());
        this.volume = volume;
        this.groupSnapshot = groupSnapshot;
        // If no snapshot on the array matches both this volume and the group, the per-LUN snapshot
        // stays null.
        this.getSnapshotFromGroup();
    }

    /**
     * Used when the per-LUN snapshot is already known, so no lookup against the array takes place.
     */
    public EmcVnxStorageSnapshotLun(EmcVnxStorageVolumeLunLun volume,
            EMCVNXSnapshot groupSnapshot,
            EMCVNXSnapshot snapshot)
                    throws StorageConnectionException {
        super(volume.getKey() + ":" + groupSnapshot.getPrimaryKey(),
                groupSnapshot.getPrimaryKey(),
                groupSnapshot.getName());
        this.volume = volume;
        this.groupSnapshot = groupSnapshot;
        this.snapshot = snapshot;
    }

    @Override
    public EmcVnxStorageObject getParent() {
        return this.volume;
    }

    @Override
    public EmcVnxStorageVolumeLunLun getVolume() {
        return this.volume;
    }

    public String getSnapshotId() {
        return this.snapshot.getPrimaryKey();
    }

    /**
     * The result of the base class's _copy is passed as the group snapshot, so the new object
     * resolves its own per-LUN snapshot through the first constructor.
     */
    public EmcVnxStorageSnapshotLun copy(String name)
            throws StorageConnectionException {
        return new EmcVnxStorageSnapshotLun(this.volume, super._copy(name));
    }

    public void attach() throws StorageConnectionException {
        // A non-empty WWN makes this a no-op, so repeated calls do not attach twice.
        if (this.isAttached())
            return;
        EmcVnxStorage storage = this.getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();
        // Default attach parameters; no option is set before the call.
        EMCVNXSnapshotAttachParam attachParam = new EMCVNXSnapshotAttachParam();
        provider.attachSnapshot(client, this.getId(), attachParam);
        // Re-read by primary key so the cached snapshot, and with it isAttached and
        // getAttachedWWN, reflects the array's state after the attach.
        this.snapshot = provider.getSnapshot(client, null,
                this.snapshot.getPrimaryKey());
    }

    public void detach() throws StorageConnectionException {
        // Mirrors attach: nothing happens when no WWN is set, and the snapshot is re-read
        // afterwards so the change is seen.
        if (!this.isAttached())
            return;
        EmcVnxStorage storage = this.getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();
        provider.detachSnapshot(client, this.getId());
        this.snapshot = provider.getSnapshot(client, null,
                this.snapshot.getPrimaryKey());
    }

    /**
     * When the group snapshot's own LUN is this volume (ids compared ignoring case), the group
     * snapshot serves as the per-LUN snapshot. Otherwise the method lists every snapshot and takes
     * the first whose LUN id equals the volume id and whose snap group id equals the group's
     * snapshot id. For example, volume "17" with group snapshot id "g5" picks a snapshot with LUN
     * "17" and group "G5".
     */
    private EMCVNXSnapshot getSnapshotFromGroup()
            throws StorageConnectionException {
        if (this.groupSnapshot.getLun() != null
                && this.volume.getId().equalsIgnoreCase(
                        this.groupSnapshot.getLun().getId())) {
            this.snapshot = this.groupSnapshot;
            return this.snapshot;
        } else {
            EmcVnxStorage storage = this.getStorage();
            EMCVNXClient client = storage.getClient();
            EMCVNXProvider provider = storage.getProvider();
            // Reset so the result is null when nothing in the scan matches.
            this.snapshot = null;
            EMCVNXSnapshot[] snaps = provider.getSnapshots(client,
                    null);
            for (EMCVNXSnapshot snap : snaps) {
                ObjectReferenceWithId snapLun = snap.getLun();
                ObjectReferenceWithId snapGroup = snap.getSnapGroup();
                // Snapshots lacking a LUN or a snap group cannot match and are skipped rather than
                // dereferenced.
                if (snapLun == null || snapGroup == null)
                    continue;
                if (snapLun.getId().equalsIgnoreCase(this.volume.getId())
                        && snapGroup.getId().equalsIgnoreCase(
                                this.groupSnapshot.getSnapshotId())) {
                    this.snapshot = snap;
                    break;
                }
            }
            return this.snapshot;
        }
    }

    /**
     * A null or empty WWN counts as detached.
     */
    private boolean isAttached() {
        String wwn = this.snapshot.getAttachedWWN();
        return wwn != null && !wwn.isEmpty();
    }

    public String getAttachedWWN() {
        return this.snapshot.getAttachedWWN();
    }

    /**
     * Performs no check and returns normally for every snapshot.
     */
    public void checkStatus()
            throws StorageConnectionException, StorageSnapshotGetException {
    }

    public String getVolumeId() { return this.volume.getId(); }

    public String getConsistencyGroupSnapshotId() { return null; }

    public boolean isGroupCloneRequired() { return false; }

    /**
     * Builds the catalog entry from the group snapshot, not the per-LUN one, together with the
     * storage, server and volume.
     */
    public PluginStorageCatalogSnapshot getCatalogObject() {
        return StorageCatalogUtil.getSnapshotCatalogObject(this,
                this.groupSnapshot, this.getStorage(), this.getServer(),
                this.volume);
    }

    public Date getCreationTime() {
        return this.snapshot.getCreationTime();
    }

    /**
     * These three overrides report no incremental volume, destination volume or incremental
     * snapshot by returning null.
     */
    @Override
    public StorageVolume getIncVolume() throws StorageConnectionException, StorageSnapshotGetException {
        return null;
    }

    @Override
    public StorageVolume getSnapshotDestinationVolume() {
        return null;
    }

    @Override
    public StorageSnapshot getIncrementalSnapshot() {
        return null;
    }

    public String getConsistencyGroupSnapshotName() {
        return null;
    }

    /**
     * Both offload restore forms return null instead of a snapshot.
     */
    public StorageSnapshot restoreFromOffload() {
        return null;
    }

    public StorageSnapshot restoreVolumeFromOffload(String volName) {
        return null;
    }
}
