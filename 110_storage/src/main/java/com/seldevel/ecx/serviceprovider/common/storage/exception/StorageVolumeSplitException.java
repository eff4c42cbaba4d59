/*
 * A StorageException subtype for volume split failures that adds no fields or behaviour; both
 * constructors pass their arguments straight to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageVolumeSplitException extends StorageException {

    private static final long serialVersionUID = 5471190192169765693L;

    /**
     * Use this form when the storage, server and cause are known, so the superclass receives all
     * four values.
     */
    public StorageVolumeSplitException(Storage storage, StorageServer server, String message, Throwable cause) {
        super(storage, server, message, cause);
    }

    public StorageVolumeSplitException(String message) {
        super(message);
    }
}
