/*
 * Base exception for failures while building a storage path, taking a message with or without a
 * cause. StorageCyclicParentException extends it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class StoragePathBuilderException extends UncheckedStorageException {

    private static final long serialVersionUID = 1659070582289045272L;

    public StoragePathBuilderException(String message) {
        super(message);
    }

    public StoragePathBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

}
