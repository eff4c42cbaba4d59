/*
 * A StorageException subtype for unregistration failures. Besides the pass-through constructors,
 * the withReason factories build a uniform message from a storage ID and a reason.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class UnregistrationFailedException extends StorageException {

    private static final long serialVersionUID = -3263987254103221601L;

    public UnregistrationFailedException(Storage storage, StorageServer server, String message, Throwable cause) {
        super(storage, server, message, cause);
    }

    public UnregistrationFailedException(String message) {
        super(message);
    }

    /**
     * For example, withReason("s1", "busy") gives the message "Failed to unregister storage with
     * ID s1: busy". A null ID or reason appears as the text "null".
     */
    public static UnregistrationFailedException withReason(String storageId, String errorReason) {
        return new UnregistrationFailedException("Failed to unregister storage with ID " + storageId + ": " + errorReason);
    }

    /**
     * Builds the same message as the two-argument form and also keeps the given cause.
     */
    public static UnregistrationFailedException withReason(String storageId, String errorReason, Throwable cause) {
        return new UnregistrationFailedException("Failed to unregister storage with ID " + storageId + ": " + errorReason, cause);
    }

    public UnregistrationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
