/*
 * Marks a replication-done condition as a StorageException. Its two constructors forward either a
 * bare message or full storage, server, message and cause to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageReplicationDoneException extends StorageException {

    private static final long serialVersionUID = -1302833944709036717L;

    public StorageReplicationDoneException(String message) {
	super(message);
    }

    /**
     * Storage, server and cause reach the superclass unchanged; no field is kept in this class.
     */
    public StorageReplicationDoneException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
	super(storage, storageServer, message, cause);
    }

}
