/*
 * Exception type for a failed volume group read; storage, server, message and cause are handed
 * unchanged to the StorageException constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageVolumeGroupGetException extends StorageException {

    private static final long serialVersionUID = -5633584020523207993L;

    public StorageVolumeGroupGetException(Storage s, StorageServer server, String message, Throwable e) {
        super(s, server, message, e);
    }

}
