/*
 * Receives what RestoreRunnable reports about one restore: progress, the restored volume on
 * success, or a connection or update exception on failure.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.restore;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageVolume;

public interface RestoreState {
    void setProgress(int progress);

    void setDestinationVolume(RestPluginStorageVolume volume);

    void setConnectionException(StorageConnectionException exception);

    void setUpdateException(StorageTaskUpdateException exception);
}
