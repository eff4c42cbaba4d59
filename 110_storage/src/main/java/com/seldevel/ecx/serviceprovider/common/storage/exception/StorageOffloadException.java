/*
 * Exception for a failed offload. It can be built from a message alone, from names, from Storage
 * and StorageServer objects, or from a server without a storage.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageOffloadException extends StorageException {
    private static final long serialVersionUID = -2193045288277350615L;

    public StorageOffloadException(Storage storage, StorageServer  storageServer, String msg, Throwable nested) {
        super(storage,storageServer,msg, nested);
    }

    public StorageOffloadException(String msg) {
        super(msg);
    }

    public StorageOffloadException(String storageName, String storageServerName, String msg, Throwable nested) {
        super(storageName,storageServerName,msg, nested);
    }

    public StorageOffloadException(StorageServer  storageServer, String msg, Throwable nested) {
        // Passes null for the storage, so the parent receives only the server context.
        super(null,storageServer,msg, nested);
    }
}
