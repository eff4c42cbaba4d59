/*
 * A StorageException subtype for volume resize failures that adds no fields or behaviour; both
 * constructors pass their arguments straight to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageVolumeResizeException extends StorageException {

    private static final long serialVersionUID = -2261347025541324831L;

    /**
     * Use this form when the storage, server and cause are known, so the superclass receives all
     * four values.
     */
    public StorageVolumeResizeException(Storage storage, StorageServer server, String message, Throwable cause) {
        super(storage, server, message, cause);
    }

    public StorageVolumeResizeException(String message) {
        super(message);
    }
}
