/*
 * Reports a failed replication start as a StorageException. It is built from a message alone or
 * with storage, server and cause forwarded to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageReplicationStartException extends StorageException {

    private static final long serialVersionUID = -4057533028966531242L;

    /**
     * The storage and server objects are handed on unchanged, and this class keeps no state of its
     * own.
     */
    public StorageReplicationStartException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
	super(storage, storageServer, message, cause);
    }

    public StorageReplicationStartException(String message) {
	super(message);
    }

}
