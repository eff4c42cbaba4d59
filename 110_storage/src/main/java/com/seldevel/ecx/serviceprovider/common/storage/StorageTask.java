package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;

/**
 * Represents a background task (Split, Resync, restore etc) running on a storage server. This interface allows the
 * synchronous operations to wait for a task to finish when the task is running asynchronously.
 */
public interface StorageTask {
    /**
     * Instructs the task to refresh/update it's state.
     */
    void update() throws StorageConnectionException, StorageTaskUpdateException;

    /**
     * Returns whether task is still running or not. This method can be invoked only after a successful call to update()
     */
    boolean isRunning();

}
