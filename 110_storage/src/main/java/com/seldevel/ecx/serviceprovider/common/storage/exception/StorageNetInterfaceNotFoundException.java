/*
 * Exception type for a network interface that cannot be found; storage, server, message and cause
 * are handed unchanged to the StorageException constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageNetInterfaceNotFoundException extends StorageException {

    private static final long serialVersionUID = -8844736836892180628L;

    public StorageNetInterfaceNotFoundException(Storage s, StorageServer server, String message, Throwable e) {
        super(s, server, message, e);
    }

}
