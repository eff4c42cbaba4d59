/*
 * Wraps a clone that has already finished as a clone task: create performs the clone on the source
 * volume before any task exists, and the task then reports a completed state with no error. Update
 * and cancel do nothing, progress is always 100, and status, transfer and error text are null. The
 * getters return the snapshot, source and clone given at construction, with the source volume null
 * when only its name was supplied.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;

public class SyncStorageVolumeCloneTask implements StorageVolumeCloneTask {
    private final StorageVolume volume;
    private final String volumeName;
    private final StorageVolume clone;
    private final StorageSnapshot snapshot;

    public static SyncStorageVolumeCloneTask create(StorageVolume volume, StorageSnapshot snapshot, String name, String[] serverGroupKeys,
            boolean isInstantSplit) throws StorageConnectionException,
            StorageVolumeCloneException, StorageVolumeExistsException,
            StorageVolumeGetException, StorageVolumeNotFoundException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException
    {
        // The clone runs here and blocks; any failure surfaces as one of the declared exceptions
        // and no task is returned.
        StorageVolume clone = volume.clone(snapshot, name, serverGroupKeys, isInstantSplit);
        return new SyncStorageVolumeCloneTask(volume, snapshot, clone);
    }

    public SyncStorageVolumeCloneTask(StorageVolume volume, StorageSnapshot snapshot, StorageVolume clone) {
        this.volume = volume;
        // The name is stored separately so getSourceVolumeName works for both constructors.
        this.volumeName = volume.getName();
        this.snapshot = snapshot;
        this.clone = clone;
    }

    /**
     * For when only the source name is known; getSourceVolume then returns null.
     */
    public SyncStorageVolumeCloneTask(String volumeName, StorageSnapshot snapshot, StorageVolume clone) {
        this.volume = null;
        this.volumeName = volumeName;
        this.snapshot = snapshot;
        this.clone = clone;
    }

    /**
     * The work finished at creation, so the task is never running.
     */
    @Override
    public boolean isRunning()
    {
        return false;
    }

    /**
     * Nothing to refresh; the state is fixed at construction.
     */
    @Override
    public void update() throws StorageConnectionException,
            StorageTaskUpdateException
    {
    }

    /**
     * Nothing to stop, since the clone has already finished.
     */
    @Override
    public void cancel() throws StorageConnectionException,
            StorageTaskUpdateException
    {
    }

    @Override
    public boolean isError()
    {
        return false;
    }

    @Override
    public String getErrorMessage()
    {
        return null;
    }

    @Override
    public Integer getPercentageComplete()
    {
        return 100;
    }

    @Override
    public StorageSnapshot getSnapshot()
    {
        return this.snapshot;
    }

    @Override
    public StorageVolume getSourceVolume()
    {
        return this.volume;
    }

    @Override
    public String getSourceVolumeName()
    {
        return this.volumeName;
    }

    @Override
    public StorageVolume getCloneVolume()
    {
        return this.clone;
    }

    /**
     * No progress to report, so no status message.
     */
    @Override
    public String getStatusMessage()
    {
        return null;
    }

    @Override
    public String getTransferred()
    {
        return null;
    }

}
