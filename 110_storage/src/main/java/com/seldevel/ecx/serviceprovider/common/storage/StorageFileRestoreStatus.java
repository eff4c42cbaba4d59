/*
 * View of a restore's progress: its running state, an error flag and message that callers can
 * overwrite, timing values, and the snapshot, volume, server and storage keys of the source and
 * destination.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreStatusException;

/**
 * Current status of a restore process.
 */
public interface StorageFileRestoreStatus {

    /**
     * The only method here that declares checked exceptions, for a connection failure or a failed
     * status lookup, so callers must handle both.
     */
    public boolean isRunning() throws StorageConnectionException, StorageFileRestoreStatusException;
    public boolean isError();
    public void setError(boolean flag);
    public String getStatusMsg();
    public void setStatusMsg(String statusMsg);
    public Long getStartTime();
    public Long getEndTime();
    public Long getRunTime();
    public String getSourcePath();
    public String getSourceSnapshotKey();
    public String getSourceVolumeKey();
    public String getSourceServerKey();
    public String getSourceStorageKey();
    public String getDestinationPath();
    public String getDestinationVolumeKey();
    public String getDestinationServerKey();
    public String getDestinationStorageKey();
}
