/*
 * Exception type for a mirror that cannot be found; it adds no state and passes storage, server,
 * message and cause straight to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageMirrorNotFoundException extends StorageException {

    private static final long serialVersionUID = 5795859272615001561L;

    public StorageMirrorNotFoundException(Storage s, StorageServer server, String message, Throwable e) {
        super(s, server, message, e);
    }

}
