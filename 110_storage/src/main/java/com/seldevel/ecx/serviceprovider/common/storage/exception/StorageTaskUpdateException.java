/*
 * Reports a failed task update as a StorageException. It is built from a bare message or with
 * storage, server and cause forwarded to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageTaskUpdateException extends StorageException {

    private static final long serialVersionUID = -2497617124858563413L;

    /**
     * The storage and server objects go to the superclass unchanged, and this class adds no
     * fields.
     */
    public StorageTaskUpdateException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
    	super(storage, storageServer, message, cause);
    }

    public StorageTaskUpdateException(String message) {
	super(message);
    }

}
