/*
 * Tracks a cloud clone session started by the archive volume's cloneAsync. Callers poll by calling
 * update, which refetches the session from the server and, once the session names a clone volume,
 * loads that volume a single time. isRunning, isError and the message getters only read the last
 * fetched session, so their answers change only after update. Status is compared with COMPLETED
 * and FAILED ignoring case, and any other value counts as running.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudSession;

/**
 * The type Vsnap archive storage volume clone task.
 * Implements to check the status of the clone.
 */
public class VsnapArchiveStorageVolumeCloneTask implements StorageVolumeCloneTask {

    /**
     * Typed as the base volume class, though the constructor accepts only an archive volume.
     * update and cancel reach the server through it.
     */
    private final VsnapStorageVolume volume;

    private final StorageSnapshot snapshot;

    /**
     * Not final because update replaces it with each fresh copy from the server.
     */
    private VsnapCloudSession session;

    /**
     * Stays null until an update sees a clone volume id in the session.
     */
    private StorageVolume clone;

    /**
     * The constant PENDING.
     */
    public static final String PENDING = "PENDING";
    /**
     * The constant ACTIVE.
     */
    public static final String ACTIVE = "ACTIVE";
    /**
     * The constant COMPLETED.
     */
    public static final String COMPLETED = "COMPLETED";
    /**
     * The constant FAILED.
     */
    public static final String FAILED = "FAILED";

    /**
     * Instantiates a new Vsnap archive storage volume clone task.
     */
    public VsnapArchiveStorageVolumeCloneTask(
            VsnapArchiveStorageVolume volume, StorageSnapshot snapshot,
            VsnapCloudSession session) {
        this.volume = volume;
        this.snapshot = snapshot;
        this.session = session;
    }

    public boolean isRunning() {
        // A status of PENDING or ACTIVE, or even null, counts as running, since equalsIgnoreCase
        // returns false for null. Only COMPLETED or FAILED stop it.
        return (!COMPLETED.equalsIgnoreCase(session.getStatus())) &&
                (!FAILED.equalsIgnoreCase(session.getStatus()));
    }

    public void update() throws StorageConnectionException,
            StorageTaskUpdateException {
        VsnapStorageServer server = volume.getVsnapStorageServer();
        try {
            session = server.getCloudSession(session.getSession_id(), session.getPartner_type());
            // The clone == null test limits the volume lookup to the first update that sees a
            // clone id.
            if (session.getClone_vol_id() != null && clone == null) {
                StorageVolumeParams params = new StorageVolumeParams();
                // Partner id and type come from the source volume, so the server looks up the
                // clone under the same partner.
                params.setCloudPartnerId(volume.getOffloadPartnerId());
                params.setPartnerType(volume.getOffloadPartnerType());

                clone = server.getVolume(session.getClone_vol_id(), params);
            }
        } catch (Exception e) {
            StorageTaskUpdateException taskEx = new StorageTaskUpdateException(server.getStorage(),
                    server, e.getMessage(), e);
            throw taskEx;
        }
    }

    @Override
    public void cancel() throws StorageConnectionException, StorageTaskUpdateException {
        VsnapStorageServer server = volume.getVsnapStorageServer();
        try {
            server.cancelCloudSession(session.getSession_id(), session.getPartner_type());
        } catch (Exception e) {
            StorageTaskUpdateException taskEx = new StorageTaskUpdateException(server.getStorage(),
                    server, e.getMessage(), e);
            throw taskEx;
        }
    }

    public boolean isError() {
        return FAILED.equalsIgnoreCase(
                session.getStatus());
    }

    public String getErrorMessage() {
        if (!isError()) {
            return null;
        }
        return session.getMessage();
    }

    @Override
    public Integer getPercentageComplete() {
        // No percentage is reported; getTransferred exposes the size sent, as the session gives
        // it.
        return null;
    }

    public StorageSnapshot getSnapshot() {
        return snapshot;
    }

    public StorageVolume getSourceVolume() {
        return volume;
    }

    public StorageVolume getCloneVolume() {
        return clone;
    }

    /**
     * Gets session id of the underlying clone operation.
     *
     * @return the session id
     */
    public String getSessionId() {
        return session.getSession_id();
    }

    /**
     * Gets status message of the clone status.
     *
     * @return the status message
     */
    public String getStatusMessage() {
        return session.getMessage();
    }

    /**
     * Gets transferred value for clone task.
     * @return the transferred
     */
    public String getTransferred() {
        return session.getSize_sent();
    }
}
