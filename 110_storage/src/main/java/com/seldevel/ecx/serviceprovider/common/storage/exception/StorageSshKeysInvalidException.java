/*
 * Reports invalid SSH keys as a StorageException, built from a message with or without a cause. It
 * takes no storage or server context.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class StorageSshKeysInvalidException extends StorageException {

    private static final long serialVersionUID = 1L;

    public StorageSshKeysInvalidException(String message) {
        super(message);
    }

    public StorageSshKeysInvalidException(String message, Throwable cause) {
        super(message, cause);
    }

}
