/*
 * Reports a failed snapshot lookup as a StorageException. It is built from a message alone or with
 * storage, server and cause passed to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageSnapshotGetException extends StorageException {

    /**
     * Altering this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4967406228030772712L;

    public StorageSnapshotGetException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
    	super(storage, storageServer, message, cause);
    }

    public StorageSnapshotGetException(String message) {
	super(message);
    }

}
