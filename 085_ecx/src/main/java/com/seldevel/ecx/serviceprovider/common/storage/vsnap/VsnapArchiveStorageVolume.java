/*
 * Presents a vSnap volume whose partner type is archive as a storage volume, and routes its
 * operations to the storage server's cloud calls. Those calls are keyed by the partner type and
 * partner id captured in the constructor. Snapshot lookup, listing, condensing, deletion and LUN
 * mapping each make one server call and turn failures into storage exceptions. The synchronous
 * clone always throws, so callers must use cloneAsync, which opens a cloud clone session and
 * returns a task to poll for status. Mounting goes through the archive mounter, and
 * getRetrievalTier turns the tier enum into the string the server receives.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaRelationship;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Vsnap archive storage volume.
 */
public class VsnapArchiveStorageVolume extends VsnapStorageVolume {

    private static final Logger logger = LoggerFactory
            .getLogger(VsnapArchiveStorageVolume.class);
    /**
     * The constant RETRIEVAL_TIER_STANDARD.
     * The retrieval tier is a standard recall
     */
    public static final String RETRIEVAL_TIER_STANDARD = "Standard";
    /**
     * The constant RETRIEVAL_TIER_BULK.
     * Bulk retrieval tier.
     */
    public static final String RETRIEVAL_TIER_BULK = "Bulk";
    /**
     * The constant RETRIEVAL_TIER_EXPEDITED.
     * The retrieval tier is an expedited one
     */
    public static final String RETRIEVAL_TIER_EXPEDITED = "Expedited";

    /**
     * Instantiates a new Vsnap archive storage volume.
     *
     * @param storageServer the storage server
     * @param volume        the volume
     * @throws StorageException the storage exception
     */
    public VsnapArchiveStorageVolume(VsnapStorageServer storageServer, VsnapVolume volume)
            throws StorageException {
        // The id joins the server id, the literal volumeArchive and the volume id with dots, so
        // server s1 and volume v7 give s1.volumeArchive.v7.
        super(new StringBuilder().append(storageServer.getId()).append(".").append("volumeArchive").append(".").append(volume.getVolume_id()).toString(),
                storageServer,
                volume);
        // partnerType and partnerId are inherited fields filled here. getSnapshot,
        // getSnapshotByName, getSnapshots and destroy read them later.
        partnerType = this.volume.getPartner_type();
        // Null is tested before equalsIgnoreCase is called. The match ignores case, so Archive
        // passes and cloud fails.
        if (partnerType == null || !this.volume.getPartner_type().equalsIgnoreCase("archive")) {
            throw new StorageException(getStorage(), getServer(), "Problem creating vSnap archive storage volume ", null);
        }
        // A missing partner id is logged and rejected, so a constructed volume always has a
        // non-null partnerId.
        if (volume.getPartner_id() == null) {
            logger.info(" For storage server " + getServer().getName() + " vSnap archive volume is missing partnerId ");
            throw new StorageException(getStorage(), getServer(), "vSnap archive volume is missing partnerId ", null);
        }
        this.partnerId = volume.getPartner_id();
    }

    @Override
    public String getOffloadPartnerId() {
        // Read from the wrapped volume, which is the source the constructor copied partnerId from.
        return volume.getPartner_id();
    }

    /**
     * Gets cloud partner path.
     *
     * @return the cloud partner path
     */
    public String getCloudPartnerPath() {
        return volume.getParent_path();
    }

    /**
     * Gets cloud latest snapshot version on volume.
     * @return the cloud latest snapshot version on volume
     */
    public String getCloudLatestSnapshotVersionOnVolume() {
        return volume.getLatest_snap_version();
    }

    @Override
    public PluginStorageCatalogVolume getCatalogObject() {
        // Builds the catalog entry from this volume, its vSnap file system, its storage and its
        // server.
        return  StorageCatalogUtil.getVolumeCatalogObject (this, getVsnapFileSystem(), getStorage(), getServer());
    }

    @Override
    public StorageSnapshot getSnapshot(String snapshotId)
            throws StorageConnectionException, StorageSnapshotGetException,
            StorageSnapshotNotFoundException {
        // Looks up by id with the name left null, and getSnapshotByName does the reverse. Both
        // calls pass only the partner type and id, with no volume id.
        StorageSnapshot snapshot = this.storageServer.getGenericCloudSnapshotByType(this.partnerType,this.partnerId, snapshotId, null);
        return snapshot;
    }

    @Override
    public StorageSnapshot getSnapshotByName(String snapshotName)
            throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        StorageSnapshot snapshot = this.storageServer.getGenericCloudSnapshotByType(this.partnerType, this.partnerId, null, snapshotName);
        return snapshot;
    }

    @Override
    public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit)
            throws StorageConnectionException, StorageVolumeCloneException,
            StorageVolumeExistsException, StorageVolumeGetException,
            StorageVolumeNotFoundException, StorageSnapshotGetException,
            StorageSnapshotNotFoundException {
        // Always fails. The only clone path for this volume is cloneAsync, which returns a task to
        // poll.
        throw new StorageVolumeCloneException(getStorage(), getServer(), "Clone of archive volume needs to be done async", null);

    }

    @Override
    public void destroyAllReplicationOnVolume(String partnerType) {
        List<VsnapReplicaRelationship> replications = null;
        try {
            // Only relationships of type cloud are fetched for this volume id.
            replications = storageServer.getVsnapReplicationRelationships(volume.getVolume_id(), "cloud");
            // A null or empty list means there is nothing to delete.
            if (replications == null || replications.size() < 1)
                return;
            for (VsnapReplicaRelationship storageReplication : replications) {
                // Entries without a relationship id are skipped, since there is no id to pass to
                // the delete call.
                if (storageReplication != null && storageReplication.getReplicaRelationship_id() != null) {
                    storageServer.deleteReplicationRelationship(storageReplication.getReplicaRelationship_id(), "cloud", true);
                }
            }
        } catch (StorageConnectionException e) {
            logger.info("Unable to destroy replication on volume " + this.getName() + "reason " + e);
        } catch (StoragePoolGetException e) {
            logger.info("Unable to destroy replication on volume " + this.getName() + "reason " + e);
        } catch (StorageReplicationDeleteException e) {
            logger.info("Unable to destroy replication on volume " + this.getName() + "reason " + e);
        }
    }

    @Override
    public StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot,
            String name, String[] serverGroups, boolean isInstantSplit) throws StorageConnectionException,
            StorageVolumeCloneException, StorageVolumeExistsException,
            StorageVolumeGetException, StorageVolumeNotFoundException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException {
        // Passes null paths and a null tier, and getRetrievalTier turns the null tier into
        // Standard.
        return cloneAsync(snapshot, name, serverGroups, isInstantSplit, null, null);
    }

    /**
     * Maps the tier enum to the string sent to the server: BULK gives Bulk, EXPEDITED gives
     * Expedited, and STANDARD or any other constant gives Standard.
     */
    public static String getRetrievalTier(StorageVolume.RetrievalTier retrievalTier)
    {
        // Switching on a null enum would throw a NullPointerException, so null is mapped to
        // Standard first.
        if(retrievalTier==null){
            return RETRIEVAL_TIER_STANDARD;
        }
        switch (retrievalTier)
        {
            case BULK:return RETRIEVAL_TIER_BULK;
            case EXPEDITED:return RETRIEVAL_TIER_EXPEDITED;
            case STANDARD :
            default:return RETRIEVAL_TIER_STANDARD;
        }
    }
    /**
     * Clone asynchronously
     *
     * @param snapshot       the snapshot
     * @param name           the clone name
     * @param serverGroups   the server groups
     * @param isInstantSplit the instant split flag
     * @param paths          the paths to restore
     * @param retrievalTier  the retrieval tier
     * @return the storage volume clone task
     * @throws StorageConnectionException the storage connection exception
     * @throws StorageVolumeCloneException the storage volume clone exception
     * @throws StorageVolumeExistsException the storage volume exists exception
     * @throws StorageVolumeGetException the storage volume get exception
     * @throws StorageVolumeNotFoundException the storage volume not found exception
     * @throws StorageSnapshotGetException the storage snapshot get exception
     * @throws StorageSnapshotNotFoundException the storage snapshot not found exception
     */
    public StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot,
            String name, String[] serverGroups, boolean isInstantSplit, String[] paths, StorageVolume.RetrievalTier retrievalTier) throws StorageConnectionException,
            StorageVolumeCloneException, StorageVolumeExistsException,
            StorageVolumeGetException, StorageVolumeNotFoundException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException {
        try {
            // Opens a cloud clone session under this volume's partner for the snapshot's id, with
            // the clone name, the optional paths and the tier string.
            VsnapCloudSession session = storageServer.createCloneOnCloud(this.getOffloadPartnerType(), this.getOffloadPartnerId(), name, snapshot.getId(), paths, getRetrievalTier(retrievalTier));
            // The clone is not finished when this returns; the task must be updated to learn when
            // the clone volume exists.
            return new VsnapArchiveStorageVolumeCloneTask(this, snapshot, session);
        } catch (StorageVolumeCreateException e) {
            logger.info("Clone for archive snapshot failed reason: " + e);
            throw new StorageVolumeCloneException(getStorage(), getServer(), "Failed to create clone for archive snapshot " + e.getMessage(), e);
        }
    }

    @Override
    public void destroy(boolean forced, boolean deleteRelationships) throws StorageConnectionException,
            StorageVolumeDestroyException {
        try {
            try {
                // Deletion is keyed by partner type, partner id and volume id, and the forced and
                // relationship flags are passed through.
                storageServer.deleteGenericCloudVolume(partnerType,this.getOffloadPartnerId(), volume.getVolume_id(), forced, deleteRelationships);
            } catch (VsnapObjectNotFoundException e) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_VOLUME_NOT_FOUND.toString(),
                        this.volume.getName(), e);
            }

        } catch (Exception e) {
            throw new StorageVolumeDestroyException(getStorage(), getServer(), "Failed to delete storage Volume", e);
        }
    }

    @Override
    public StorageSnapshot[] getSnapshots()
            throws StorageConnectionException, StorageSnapshotGetException {
        StorageSnapshot[] snapshots = null;
        try {
            // Lists snapshots on the cloud by partner type, partner id and this volume's id.
            snapshots = this.storageServer.getGenericCloudSnapshots(partnerType, partnerId, this.volume.getVolume_id());
        } catch (StorageVolumeGetException e) {
            logger.info("Failed to get Snapshots on archive Volume " + e);
            throw new StorageSnapshotGetException(getStorage(), getServer(),
                    "Failed to get Snapshots for archive volume" + this.volume.getName(), e);
        }
        return snapshots;
    }

    @Override
    public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes)
            throws StorageConnectionException, StorageSnapshotCondenseException {
        try {
            // Condensing uses the wrapped volume's partner type and id directly, together with
            // this volume's id, the age limit, the instance count and the name prefixes.
            return storageServer.condenseCloudSnapshots(getId(), ageInDays, numInstances, snapshotPrefixes, volume.getPartner_type(), volume.getPartner_id());
        } catch (Exception e) {
            String msg = "Failed to condense archive snapshots on volume " + this.getName() + " reason : ";
            logger.info(msg + " " + e);
            throw new StorageSnapshotCondenseException(getStorage(), getServer(), msg + e.getMessage(), e);

        }
    }


    /**
     * Does nothing for archive volumes; no client access is removed here.
     */
    @Override
    public void removeClientAcess() throws StorageConnectionException,
            StorageLunUnmapException, StorageVolumeUnmountException {
    }

    @Override
    public String mount(String path) throws StorageConnectionException,
            StorageVolumeMountException {
        // The share type is fixed to nfs here, whereas getVolumeMounter takes it from the caller.
        VsnapArchiveStorageVolumeMounter volumeMounter = new VsnapArchiveStorageVolumeMounter(storageServer, this, "nfs");
        volumeMounter.mount();
        // The returned path is the one the mounter recorded during mount.
        return volumeMounter.getMountedPath();
    }


    @Override
    public StorageVolumeMounter getVolumeMounter(StorageVolume volume, String storageShareType) throws StorageConnectionException,
                                                                                                       StorageVolumeMountException {
        // Only builds the mounter; nothing is mounted until the caller uses it.
        return new VsnapArchiveStorageVolumeMounter(storageServer, this, storageShareType);
    }

    @Override
    public void mapLun(String hostId, Integer lun) throws StorageLunGetException {
        // Maps by this volume's id, the host, and the partner type and id.
        storageServer.mapCloudLun(getId(), hostId, getOffloadPartnerType(), getOffloadPartnerId());
    }



}
