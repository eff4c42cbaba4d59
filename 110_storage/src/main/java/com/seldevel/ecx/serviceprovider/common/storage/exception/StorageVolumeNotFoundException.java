package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

/**
 * An exception which is thrown when a specified storage volume cannot be found.
 */
public class StorageVolumeNotFoundException extends StorageException {

    /**
     * Kept fixed so serialized instances stay readable across builds; change it only when the
     * serialized form must break.
     */
    private static final long serialVersionUID = 2620688257009869667L;

    /**
     * Constructs an exception with the specified message.
     * 
     * @param message
     *            The specified message
     */
    public StorageVolumeNotFoundException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with the specified message, storage and storage server names.
     * 
     * @param storageName
     *            The storage name
     * @param storageServerName
     *            The storage server name
     * @param message
     *            The exception message
     * @param cause
     *            The throwable cause
     */
    public StorageVolumeNotFoundException(String storageName, String storageServerName, String message, Throwable cause) {
        // Use this form when only names are at hand, so no Storage or StorageServer objects have
        // to be loaded to report the failure.
        super(storageName, storageServerName, message, cause);
    }

    /**
     * Constructs an exception with the specified message, storage and storage server objects.
     * 
     * @param storage
     *            The storage object
     * @param storageServer
     *            The storage server object
     * @param message
     *            The exception message
     * @param cause
     *            The throwable cause
     */
    public StorageVolumeNotFoundException(Storage storage, StorageServer storageServer, String message,
            Throwable cause) {
        // Object form: StorageException takes the context from the objects. Both are passed on
        // exactly as the caller gave them.
        super(storage, storageServer, message, cause);
    }
}
