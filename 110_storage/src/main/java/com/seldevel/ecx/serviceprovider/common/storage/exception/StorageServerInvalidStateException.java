/*
 * Reports a storage server in an unusable state. It extends StorageConnectionException, so any
 * handler that catches that type also catches this one.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class StorageServerInvalidStateException extends StorageConnectionException {

    private static final long serialVersionUID = 1L;

    public StorageServerInvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageServerInvalidStateException(String message) {
        super(message);
    }

    /**
     * Storage context comes only as name strings here; this class has no constructor that takes
     * Storage or StorageServer objects.
     */
    public StorageServerInvalidStateException(String storageName, String storageServerName, String message, Throwable cause) {
        super(storageName, storageServerName, message, cause);
    }

}
