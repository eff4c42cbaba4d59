/*
 * A StorageException subtype for volume update failures that adds no state; its three constructors
 * forward to the matching superclass constructor unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageVolumeUpdateException extends StorageException {

    private static final long serialVersionUID = 1L;

    /**
     * Use this form when only names are available rather than Storage and StorageServer objects;
     * both names go to the superclass as given.
     */
    public StorageVolumeUpdateException(String storageName, String storageServerName, String message, Throwable cause) {
        super(storageName, storageServerName, message, cause);
    }

    public StorageVolumeUpdateException(Storage storage, StorageServer server, String message, Throwable cause) {
        super(storage, server, message, cause);
    }

    public StorageVolumeUpdateException(String message) {
        super(message);
    }
}
