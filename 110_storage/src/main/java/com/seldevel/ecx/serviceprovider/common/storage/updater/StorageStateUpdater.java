package com.seldevel.ecx.serviceprovider.common.storage.updater;

/**
 * Interface used to update the state of a storage server.
 *
 */
public interface StorageStateUpdater {

    /**
     * Update the state for the storage server.
     */
    void update();

}
