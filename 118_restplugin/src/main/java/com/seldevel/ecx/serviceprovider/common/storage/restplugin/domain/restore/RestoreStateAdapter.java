/*
 * Forwards each RestoreState update to a RestPluginStorageVolumeRestore. Every method is
 * synchronized on the adapter, so updates arriving from the restore thread and other callers are
 * applied one at a time.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.restore;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageVolume;

public class RestoreStateAdapter implements RestoreState {

    private final RestPluginStorageVolumeRestore restore;

    public RestoreStateAdapter(RestPluginStorageVolumeRestore restore) {
        this.restore = restore;
    }

    /**
     * The lock belongs to this adapter, not to restore, so code that reaches restore directly is
     * not ordered by it.
     */
    @Override
    public synchronized void setProgress(int progress) {
        restore.setProgress(progress);
    }

    @Override
    public synchronized void setDestinationVolume(RestPluginStorageVolume volume) {
        restore.setDestinationVolume(volume);
    }

    @Override
    public synchronized void setConnectionException(StorageConnectionException exception) {
        restore.setConnectionException(exception);
    }

    @Override
    public synchronized void setUpdateException(StorageTaskUpdateException exception) {
        restore.setUpdateException(exception);
    }
}
