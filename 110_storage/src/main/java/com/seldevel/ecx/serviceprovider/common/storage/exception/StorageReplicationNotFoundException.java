/*
 * Reports a replication that could not be found, as a StorageException. A static factory composes
 * a standard message from an identifier and a nested reason.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageReplicationNotFoundException extends StorageException {

    private static final long serialVersionUID = 1910807671330353473L;

    public StorageReplicationNotFoundException(String message) {
        super(message);
    }

    public StorageReplicationNotFoundException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
        super(storage, storageServer, message, cause);
    }

    /**
     * For example, withReason("r-42", "timeout") yields the message "Could not find storage
     * replication with ID r-42: timeout". A null argument appears as the text null through string
     * concatenation.
     */
    public static StorageReplicationNotFoundException withReason(String identifier, String nestedMessage) {
        return new StorageReplicationNotFoundException("Could not find storage replication with ID " + identifier + ": " + nestedMessage);
    }

}
