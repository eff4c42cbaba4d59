/*
 * Exception type for a failed snapshot read; storage, server, message and cause all go unchanged
 * to the StorageException constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageSnaspshotGetException extends StorageException {

    private static final long serialVersionUID = 4967406228030772712L;

    public StorageSnaspshotGetException(Storage s, StorageServer server, String message, Throwable e) {
        super(s, server, message, e);
    }

}
