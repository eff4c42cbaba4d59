/*
 * Signals an aborted storage replication as a StorageException subtype. Both constructors only
 * forward their arguments to the matching superclass constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageReplicationAbortException extends StorageException {

    private static final long serialVersionUID = -6195516415654707442L;

    public StorageReplicationAbortException(String message) {
        super(message);
    }

    /**
     * The storage and server objects go to the superclass unchanged, so a handler can read the
     * failing context from the base type.
     */
    public StorageReplicationAbortException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
        super(storage, storageServer, message, cause);
    }

}
