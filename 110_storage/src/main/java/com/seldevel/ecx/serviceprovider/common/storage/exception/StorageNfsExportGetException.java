/*
 * Exception type for a failed NFS export read; it adds no fields and forwards storage, server,
 * message and cause to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageNfsExportGetException extends StorageException {

    private static final long serialVersionUID = 2890270782586893065L;

    public StorageNfsExportGetException(Storage s, StorageServer server, String message, Throwable e) {
        super(s, server, message, e);
    }

}
