/*
 * A StorageException subtype for storage update failures. Factory methods wrap the constructors,
 * and withReasonMessage formats the message as "Cannot update storage with ID <id>: <reason>".
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class UpdateFailedException extends StorageException {

    private static final long serialVersionUID = -3394438970925640984L;

    public UpdateFailedException(Storage storage, StorageServer server, String message, Throwable cause) {
        super(storage, server, message, cause);
    }

    public static UpdateFailedException withMessage(String message) {
        return new UpdateFailedException(message);
    }

    /**
     * For example, ("s1", "locked") gives "Cannot update storage with ID s1: locked". This
     * overload has no cause and builds the exception through withMessage.
     */
    public static UpdateFailedException withReasonMessage(String storageId, String errorReason) {
        return withMessage("Cannot update storage with ID " + storageId + ": " + errorReason);
    }

    public UpdateFailedException(String message) {
        super(message);
    }

    /**
     * Builds the same message text as the two-argument form, but calls the constructor directly so
     * that the cause is kept.
     */
    public static UpdateFailedException withReasonMessage(String storageId, String errorReason, Throwable cause) {
        return new UpdateFailedException("Cannot update storage with ID " + storageId + ": " + errorReason, cause);
    }

    public UpdateFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
