/*
 * Reports throttling as a StorageException. It can be built from storage objects, from name
 * strings, or from a bare message.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageThrottleException extends StorageException {

    private static final long serialVersionUID = 8240030814634720850L;

    public StorageThrottleException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
    	super(storage, storageServer, message, cause);
    }

    /**
     * Unlike the other two constructors, this one is package-private, so only this exception
     * package can build the exception from name strings.
     */
    StorageThrottleException(String storageName, String storageServerName, String message, Throwable cause) {
        super(storageName, storageServerName, message, cause);
    }

    public StorageThrottleException(String message) {
        super(message);
    }

}
