/*
 * A StorageLunMapException for a mapping that has no host, so handlers can catch it apart from its
 * parent. It keeps the same LUN name and initiator by passing them up unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageLunMapNoHostException extends StorageLunMapException {

    private static final long serialVersionUID = -2928726738955010L;

    public StorageLunMapNoHostException(Storage storage, StorageServer server, String message, Throwable nested,
            String lunName, String initiator) {
        super(storage, server, message, nested, lunName, initiator);
    }

    public StorageLunMapNoHostException(String msg) {
        super(msg);
    }
}
