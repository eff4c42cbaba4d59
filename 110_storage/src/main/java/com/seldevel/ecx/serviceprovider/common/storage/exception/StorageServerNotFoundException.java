/*
 * Reports a storage server that could not be found, as a StorageException. It is built from a bare
 * message or with storage, server and cause passed to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageServerNotFoundException extends StorageException {

    private static final long serialVersionUID = -994739339110872963L;

    public StorageServerNotFoundException(String message) {
        super(message);
    }

    /**
     * Both context objects go to the superclass unchanged, and this class holds no fields beyond
     * its serialization ID.
     */
    public StorageServerNotFoundException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
        super(storage, storageServer, message, cause);
    }

}
