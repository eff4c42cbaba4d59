/*
 * Represents a snapshot on a Vsnap server, or one held by an offload partner, as a generic storage
 * snapshot. The partner type decides how it is destroyed. Null or "vsnap" deletes it on the owning
 * server, "cloud" asks the server to remove the cloud copy and passes this object along, and any
 * other type does nothing. The two-argument destroy also records the cloud host and address before
 * the cloud call. Creation time and version come straight from the wrapped VsnapSnapshot, while
 * the incremental and destination-volume queries throw UnsupportedOperationException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSnapshot;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapStorageSnapshot extends BaseStoragePathObject implements StorageSnapshot {

    /**
     * Public and mutable; the server that owns the snapshot and receives the destroy calls.
     */
    public VsnapStorageServer storageServer;
    public VsnapSnapshot vSnapshot;

    private static final Logger logger = LoggerFactory.getLogger(VsnapStorageSnapshot.class);

    private static final String PARTNERVSNAP = "vsnap";
    /**
     * Offload partner type, fixed at construction, which falls back to "vsnap" when the snapshot
     * reports none.
     */
    private String partnerType = null;

    /**
     * Set only by destroy(hostName, bucketName) on the cloud path and null otherwise.
     */
    protected String cloudHostName = null;
    protected String cloudAddress = null;

    /**
     * Builds the primary key from the server id and the snapshot id, for example "s1.snapshot.42".
     */
    public VsnapStorageSnapshot(VsnapStorageServer storageServer, VsnapSnapshot snapshot) {
        super(StorageObjectType.SNAPSHOT, storageServer.getId() + "." + "snapshot" + "." + snapshot.getSnapshot_Id(), snapshot.getSnapshot_Id(), snapshot.getName(), PARTNERVSNAP);
        this.storageServer = storageServer;
        this.vSnapshot = snapshot;
        this.partnerType = snapshot.getPartner_type();

        if (this.partnerType == null)
            this.partnerType = PARTNERVSNAP;
    }

    /**
     * Same as the other constructor, except that the caller supplies the primary key.
     */
    public VsnapStorageSnapshot(String primaryKey, VsnapStorageServer storageServer, VsnapSnapshot snapshot) {
        super(StorageObjectType.SNAPSHOT, primaryKey, snapshot.getSnapshot_Id(), snapshot.getName(), PARTNERVSNAP);
        this.storageServer = storageServer;
        this.vSnapshot = snapshot;
        this.partnerType = snapshot.getPartner_type();

        if (this.partnerType == null)
            this.partnerType = PARTNERVSNAP;
    }

    @Override
    public StoragePathObject getPathParent() {
        return this.storageServer;
    }

    /**
     * The volume id is the snapshot's parent id.
     */
    @Override
    public String getVolumeId() {
        return this.vSnapshot.getParent_id();
    }

    @Override
    public String getConsistencyGroupSnapshotId() {
        return null;
    }

    @Override
    public boolean isGroupCloneRequired() {
        return false;
    }

    /**
     * time_created holds epoch time as text, which VsnapCommonUtil converts to a Date.
     */
    @Override
    public Date getCreationTime() {
        return VsnapCommonUtil.convertEpochTimeToDate(this.vSnapshot.getTime_created());
    }

    /**
     * Builds the catalog entry from this object, the raw snapshot and its storage and server, with
     * null for the last argument.
     */
    @Override
    public PluginStorageCatalogSnapshot getCatalogObject() {
        return StorageCatalogUtil.getSnapshotCatalogObject(this, vSnapshot, getStorage(), getServer(), null);
    }

    /**
     * Decides by the snapshot's raw partner type rather than the defaulted field, though both
     * treat null as "vsnap".
     */
    @Override
    public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException, StorageSnapshotPendingException, StorageSnapshotLockedException, StorageSnapshotDeleteClonePresentException {
        if ((this.vSnapshot.getPartner_type() == null) || (this.vSnapshot.getPartner_type().equalsIgnoreCase(PARTNERVSNAP))) {
            try {
                this.storageServer.destroySnapshot(this.vSnapshot.getSnapshot_Id());
            } catch (VsnapObjectNotFoundException e) {
                // A snapshot that is already gone is only logged as a warning, so deleting it
                // twice does not fail.
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_SNAPSHOT_NOT_FOUND.toString(), new Object[] {vSnapshot.getName(), e});
            } catch (StorageSnapshotLockedException e) {
                // Locked and clone-present failures are rethrown unchanged so callers can tell
                // them apart; any other failure is wrapped in StorageSnapshotDestroyException with
                // its message.
                throw e;
            } catch (StorageSnapshotDeleteClonePresentException e) {
                throw e;
            } catch (Exception e) {
                throw new StorageSnapshotDestroyException(getStorage(), getServer(), " Failed to destroy storage Snapshot " + e.getMessage(), e);
            }
        } else {
            // Only the partner type "cloud" triggers a remote delete, using the partner id and the
            // snapshot version; other partner types return without doing anything.
            if (this.vSnapshot.getPartner_type().equalsIgnoreCase("cloud"))
                this.storageServer.destroyCloudSnapshot(this.vSnapshot.getPartner_type(), this.vSnapshot.getPartner_id(), this.vSnapshot.getSnap_version(), this);

        }
    }

    @Override
    public void checkStatus() throws StorageConnectionException, StorageSnapshotGetException {
        // Vsnap snapshots need no status check.
    }

    @Override
    public StorageVolume getIncVolume() throws StorageConnectionException, StorageSnapshotGetException {
        throw new UnsupportedOperationException(); // as it is not supported in vsnap.
    }

    @Override
    public StorageVolume getSnapshotDestinationVolume() {
        throw new UnsupportedOperationException(); // as it is not supported in vsnap.
    }

    @Override
    public StorageSnapshot getIncrementalSnapshot() {
        throw new UnsupportedOperationException(); // as it is not supported in vsnap.
    }

    @Override
    public String getVersionId() {
        return this.vSnapshot.getVersion_id();
    }

    @Override
    public String getOffloadPartnerId() {
        return null;
    }

    @Override
    public String getOffloadPartnerType() {
        return this.partnerType;
    }

    @Override
    public String getOffloadProviderId() {
        return null;
    }

    /**
     * Parses time_created as seconds and throws NumberFormatException if it is not a plain
     * integer.
     */
    @Override
    public Long getCreationTimeInSeconds() {
        return Long.parseLong(this.vSnapshot.getTime_created());
    }

    /**
     * Makes the same decision as destroy(), but on the cloud path it records the host and bucket
     * first.
     */
    @Override
    public void destroy(String hostName, String bucketName) throws StorageConnectionException, StorageSnapshotDestroyException, StorageSnapshotPendingException,
    StorageSnapshotLockedException, StorageSnapshotDeleteClonePresentException {
        if ((this.vSnapshot.getPartner_type() == null) || (this.vSnapshot.getPartner_type().equalsIgnoreCase(PARTNERVSNAP))) {
            try {
                this.storageServer.destroySnapshot(this.vSnapshot.getSnapshot_Id());
            } catch (VsnapObjectNotFoundException e) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_SNAPSHOT_NOT_FOUND.toString(), new Object[] {vSnapshot.getName(), e});
            } catch (StorageSnapshotLockedException e) {
                throw e;
            } catch (StorageSnapshotDeleteClonePresentException e) {
                throw e;
            } catch (Exception e) {
                throw new StorageSnapshotDestroyException(getStorage(), getServer(), " Failed to destroy storage Snapshot " + e.getMessage(), e);
            }
        } else {
            if (this.vSnapshot.getPartner_type().equalsIgnoreCase("cloud")) {
                this.cloudHostName = hostName;
                // Stored before the cloud call, which receives this object. For example, host "h1"
                // and bucket "b1" give "h1:b1", which getCloudAddresss then returns.
                this.cloudAddress = hostName + ":" + bucketName;

                this.storageServer.destroyCloudSnapshot(this.vSnapshot.getPartner_type(), this.vSnapshot.getPartner_id(), this.vSnapshot.getSnap_version(), this);
            }
        }
    }

    @Override
    public String getCloudAddresss() {        
        return this.cloudAddress;
    }

}
