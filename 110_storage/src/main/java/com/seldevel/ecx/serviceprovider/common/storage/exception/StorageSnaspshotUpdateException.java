/*
 * Exception type for a failed snapshot update; it adds no fields and passes storage, server,
 * message and cause straight to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageSnaspshotUpdateException extends StorageException {

    private static final long serialVersionUID = 8795403215154393627L;

    public StorageSnaspshotUpdateException(Storage s, StorageServer server, String message, Throwable e) {
        super(s, server, message, e);
    }

}
