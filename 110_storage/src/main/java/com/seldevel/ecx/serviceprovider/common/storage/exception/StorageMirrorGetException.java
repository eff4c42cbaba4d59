/*
 * Exception type for a failed mirror read; the storage, server, message and cause all go unchanged
 * to the StorageException constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageMirrorGetException extends StorageException {

    private static final long serialVersionUID = -7254126069078558851L;

    public StorageMirrorGetException(Storage s, StorageServer server, String message, Throwable e) {
        super(s, server, message, e);
    }

}
