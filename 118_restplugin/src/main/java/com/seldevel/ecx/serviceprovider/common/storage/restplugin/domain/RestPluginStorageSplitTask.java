/*
 * Follows a volume split on the plugin by polling a TaskProgressTracker and keeping the latest
 * TaskProgress. The constructor performs the first update, so the getters can rely on a progress
 * value being present. Identity and storage details are delegated to the volume being split.
 * Callers refresh the state by calling update, which converts plugin failures into storage
 * exceptions.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskProgress;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskProgressTracker;

import java.util.Objects;

public class RestPluginStorageSplitTask implements StorageSplitTask {

    private final RestPluginStorageVolume volume;
    private final TaskProgressTracker progressTracker;

    /**
     * Latest progress fetched by update; replaced on each successful update and left as it was
     * when update throws.
     */
    private TaskProgress lastProgress;

    public RestPluginStorageSplitTask(final RestPluginStorageVolume volume, TaskProgressTracker progressTracker)
        throws StorageConnectionException, StorageTaskUpdateException {

        this.volume = volume;
        // A null tracker fails here with NullPointerException, before any update is tried.
        this.progressTracker = Objects.requireNonNull(progressTracker);

        // Loads the initial progress so that isRunning and getPercentageComplete never see a null
        // lastProgress; a failure here aborts construction.
        this.update();
    }

    @Override
    public boolean isRunning() {
        return lastProgress.isRunning();
    }

    @Override
    public String getKey() {
        return volume.getKey();
    }

    @Override
    public String getId() {
        return volume.getId();
    }

    @Override
    public String getName() {
        return volume.getName();
    }

    @Override
    public String getStorageType() {
        return volume.getStorageType();
    }

    @Override
    public String getStorageId() {
        return volume.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return volume.getStorageServerId();
    }

    @Override
    public String getSiteId() {
        return volume.getSiteId();
    }

    @Override
    public Integer getPercentageComplete() {
        // A missing percentage is reported as 0 rather than null.
        if (lastProgress.getPercentComplete() == null) {
            return 0;
        } else {
            return lastProgress.getPercentComplete();
        }
    }

    @Override
    public String getVolumeName() {
        return volume.getName();
    }

    @Override
    public String getVolumeKey() {
        return volume.getKey();
    }

    @Override
    public void update() throws StorageConnectionException, StorageTaskUpdateException {
        try {
            // When the tracker finds no progress, the error from failedToObtainSplitStatusError is
            // thrown; that error object is built on every call, even when progress is found.
            this.lastProgress = progressTracker
                .findProgress()
                .orElseThrow(failedToObtainSplitStatusError());
        }
        catch (PluginConnectionException e) {
            throw new StorageConnectionException(volume.getStorage(), volume.getServer(), e.getMessage(), e);
        }
        catch (Exception e) {
            throw new StorageTaskUpdateException(volume.getStorage(), volume.getServer(), e.getMessage(), e);
        }
    }

    @Override
    public String getUnpackedId() {
        return null;
    }

    /**
     * The message carries the volume ID, so a failed status lookup can be tied to the volume whose
     * split it concerns.
     */
    private StorageTaskUpdateException failedToObtainSplitStatusError() {
        return new StorageTaskUpdateException(
            this.volume.getStorage(),
            this.volume.getServer(),
            "Failed to obtain split status for volume with ID " + this.volume.getId(),
            null
        );
    }
}
