/*
 * Reports a failed target lookup as a StorageException. Storage context can be given as name
 * strings, as objects, or left out, and each form maps onto a superclass constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageTargetGetException extends StorageException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes plain names, for callers that hold no Storage or StorageServer object.
     */
    public StorageTargetGetException(String storageName, String storageServerName, String message, Throwable cause) {
    	super(storageName, storageServerName, message, cause);
    }

    public StorageTargetGetException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
    	super(storage, storageServer, message, cause);
    }

    public StorageTargetGetException(String message){
    	super(message);
    }
}
