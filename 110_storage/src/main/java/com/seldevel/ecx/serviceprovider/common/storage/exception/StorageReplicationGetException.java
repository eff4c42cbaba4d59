/*
 * Reports a failed replication lookup as a StorageException. It accepts storage context as name
 * strings, as objects, as a server object alone, or not at all, and each form maps onto a
 * superclass constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageReplicationGetException extends StorageException {

    private static final long serialVersionUID = -7798054249021994043L;

    /**
     * Takes plain names for callers that have no Storage or StorageServer object.
     */
    public StorageReplicationGetException(String storageName, String storageServerName, String message, Throwable cause) {
    	super(storageName, storageServerName, message, cause);
    }

    public StorageReplicationGetException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
    	super(storage, storageServer, message, cause);
    }

    /**
     * The literal null resolves to the Storage-object superclass constructor, because the second
     * argument is typed StorageServer; the storage itself stays unset.
     */
    public StorageReplicationGetException(StorageServer storageServer, String message, Throwable cause) {
    	super(null, storageServer, message, cause);
    }

    public StorageReplicationGetException(String message) {
	super(message);
    }

}
