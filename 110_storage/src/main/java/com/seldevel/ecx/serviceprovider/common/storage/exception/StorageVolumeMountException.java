/*
 * A StorageException subtype for volume mount failures that adds no fields or behaviour; both
 * constructors pass their arguments straight to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageVolumeMountException extends StorageException {

    private static final long serialVersionUID = -7748472816867224537L;

    /**
     * Use this form when the storage, server and cause are known, so the superclass receives all
     * four values.
     */
    public StorageVolumeMountException(Storage storage, StorageServer server, String message, Throwable cause) {
        super(storage, server, message, cause);
    }

    public StorageVolumeMountException(String message) {
        super(message);
    }
}
