/*
 * A StorageException subtype for volume restore failures that adds no fields or behaviour; both
 * constructors pass their arguments straight to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageVolumeRestoreException  extends StorageException {

    private static final long serialVersionUID = 1L;

    /**
     * Use this form when the storage, server and cause are known, so the superclass receives all
     * four values.
     */
    public StorageVolumeRestoreException(Storage storage, StorageServer server, String message, Throwable cause) {
        super(storage, server, message, cause);
    }

    public StorageVolumeRestoreException(String message) {
        super(message);
    }
}
