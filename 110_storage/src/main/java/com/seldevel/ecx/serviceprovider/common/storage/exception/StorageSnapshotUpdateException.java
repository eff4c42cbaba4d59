/*
 * Reports a failed snapshot update as a StorageException. It is built from a bare message or from
 * storage, server, message and cause passed to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageSnapshotUpdateException extends StorageException {

    private static final long serialVersionUID = 8795403215154393627L;

    /**
     * The storage, server and cause reach the superclass unchanged, and no state is kept in this
     * class.
     */
    public StorageSnapshotUpdateException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
    	super(storage, storageServer, message, cause);
    }

    public StorageSnapshotUpdateException(String message) {
	super(message);
    }

}
