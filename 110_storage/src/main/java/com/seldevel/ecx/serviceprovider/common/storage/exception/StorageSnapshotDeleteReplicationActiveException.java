/*
 * Reports a snapshot deletion refused because a replication is active, as a StorageException. It
 * offers four constructors, for name context, object context, or a message with or without a
 * cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageSnapshotDeleteReplicationActiveException extends StorageException {

    private static final long serialVersionUID = 8797932934719374934L;

    /**
     * This constructor is package-private and limited to this package; it passes storage and
     * server as plain name strings.
     */
    StorageSnapshotDeleteReplicationActiveException(String storageName, String storageServerName, String message, Throwable cause) {
        super(storageName, storageServerName, message, cause);
    }

    /**
     * Package-private as well, it gives a cause with no storage or server context attached.
     */
    StorageSnapshotDeleteReplicationActiveException(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageSnapshotDeleteReplicationActiveException(String message) {
        super(message);
    }

    public StorageSnapshotDeleteReplicationActiveException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
        super(storage, storageServer, message, cause);
    }

    
}
