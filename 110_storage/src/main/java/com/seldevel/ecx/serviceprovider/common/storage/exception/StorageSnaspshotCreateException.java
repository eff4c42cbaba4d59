/*
 * Exception type for a failed snapshot creation; it adds no state and forwards storage, server,
 * message and cause to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageSnaspshotCreateException extends StorageException {

    private static final long serialVersionUID = 8795403215154393627L;

    public StorageSnaspshotCreateException(Storage s, StorageServer server, String message, Throwable e) {
        super(s, server, message, e);
    }

}
