/*
 * Filesystem snapshot node under an EmcVnxStorageVolumeFsFs volume, wrapping the snapshot record
 * read from the array. Copying places the new snapshot under the same volume. NFS and CIFS shares
 * are created bound to this snapshot's id at the root path "/". Destroying scans every share on
 * the array and deletes those bound to this snapshot. Incremental, destination, offload and
 * consistency-group queries have no value here and return null or false.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.ObjectReferenceWithId;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.util.Date;
import java.util.List;

public class EmcVnxStorageSnapshotFs extends EmcVnxStorageSnapshot {
    
    // Reference to the parent
    private EmcVnxStorageVolumeFsFs volume;


    private EMCVNXSnapshot snapshot;

    public EmcVnxStorageSnapshotFs(EmcVnxStorageVolumeFsFs volume, EMCVNXSnapshot snapshot) {
        // Key example: volume key "s1:fs1" and snapshot primary key "sn3" give "s1:fs1:sn3".
        super(volume.getKey() + ":" + snapshot.getPrimaryKey(), snapshot.getPrimaryKey(), snapshot.getName());
        this.volume = volume;
        this.snapshot = snapshot;
    }

    @Override
    public EmcVnxStorageObject getParent() {
        return volume;
    }

    @Override
    public EmcVnxStorageVolumeFsFs getVolume() {
        return volume;
    }

    public EmcVnxStorageSnapshotFs copy(String name) throws StorageConnectionException {
        // The copy is made a sibling under the same parent volume, wrapping the record that _copy
        // re-read by its new id.
        return new EmcVnxStorageSnapshotFs(this.volume, super._copy(name));
    }

    /*
     * NFS methods
     */
    public String createNfsShare(String name) throws StorageConnectionException {
        EMCVNXNfsShareCreateParam param = new EMCVNXNfsShareCreateParam();
        param.setName(name);
        // Shares made by name alone get Root default access.
        param.setDefaultAccess(EMCVNXGlobalEnum.NFSShareDefaultAccessEnum.Root);
        
        return createNfsShare(param);
    }
    
    /**
     * Overwrites any snap and path already set on the caller's param, so the share always exposes
     * this snapshot from "/".
     */
    public String createNfsShare(EMCVNXNfsShareCreateParam param) throws StorageConnectionException {
        EmcVnxStorage storage = getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();

        ObjectReferenceWithId snap = new ObjectReferenceWithId();
        snap.setId(this.snapshot.getSnapshotId());
        param.setSnap(snap);
        param.setPath("/");
        provider.createNfsShare(client, param);
        // Returns the export path, e.g. share name "bk1" gives "/bk1".
        return "/" + param.getName();
    }

    public void destroyNfsShare() throws StorageConnectionException {
        EmcVnxStorage storage = getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();

        // get all the shares
        List<EMCVNXNfsShare> shares = provider.getNfsShares(client);
        // Deletes every share bound to this snapshot, or none when there are no matches.
        for(EMCVNXNfsShare share : shares) {
            ObjectReferenceWithId snap = share.getSnap();
            // Shares without a snap reference are skipped, and snapshot ids are compared ignoring
            // case.
            if(snap == null || !this.snapshot.getSnapshotId().equalsIgnoreCase(snap.getId())) {
                // this share is not for our snapshot
                continue;
            }
            provider.deleteNfsShare(client, share.getShareId());
        }
    }
    
    /*
     * CIFS methods
     */
    public String createCifsShare(EMCVNXCifsShareCreateParam param) throws StorageConnectionException {

        // Works like createNfsShare, but takes a prepared param and returns the bare share name
        // with no leading slash.
        EmcVnxStorage storage = getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();

        ObjectReferenceWithId snap = new ObjectReferenceWithId();
        snap.setId(this.snapshot.getSnapshotId());
        param.setSnap(snap);
        param.setPath("/");
        provider.createCifsShare(client, param);
        return param.getName();
    }

    public void destroyCifsShare() throws StorageConnectionException {

        EmcVnxStorage storage = getStorage();
        EMCVNXClient client = storage.getClient();
        EMCVNXProvider provider = storage.getProvider();

        // get all the shares
        List<EMCVNXCifsShare> shares = provider.getCifsShares(client);
        // Same matching rule as destroyNfsShare: null snap references are skipped and ids are
        // compared ignoring case.
        for(EMCVNXCifsShare share : shares) {
            ObjectReferenceWithId snap = share.getSnap();
            if(snap == null || !this.snapshot.getSnapshotId().equalsIgnoreCase(snap.getId())) {
                // this share is not for our snapshot
                continue;
            }
            provider.deleteCifsShare(client, share.getShareId());
        }
    }

    /**
     * Performs no check and returns without contacting the array.
     */
    public void checkStatus() throws StorageConnectionException, StorageSnapshotGetException {
    }

    public String getVolumeId() {
        return volume.getId();
    }

    public String getConsistencyGroupSnapshotId() {
        return null;
    }

    public boolean isGroupCloneRequired() {
        return false;
    }

    public PluginStorageCatalogSnapshot getCatalogObject() {
        // Catalog entry built from this node, its snapshot record, the storage and server found up
        // the chain, and the parent volume.
        return StorageCatalogUtil.getSnapshotCatalogObject(this, snapshot, getStorage(), getServer(), volume);
    }

    public Date getCreationTime() {
        return snapshot.getCreationTime();
    }

	@Override
	public StorageVolume getIncVolume() throws StorageConnectionException, StorageSnapshotGetException {
		// No incremental volume is tracked for filesystem snapshots.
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
     * Offload restore returns null here, as do the other offload-related getters.
     */
    public StorageSnapshot restoreFromOffload() {
        return null;
    }

    public StorageSnapshot restoreVolumeFromOffload(String volName) {
        return null;
    }

}
