/*
 * Signals an abort that follows a completed replication, as a StorageException subtype. It offers
 * four constructors: a bare message, a message with a cause, or a cause with storage context given
 * as names or as objects.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageReplicationCompletedAbortException extends StorageException {

	private static final long serialVersionUID = -1607795701052489575L;

	/**
	 * This constructor is package-private, so only classes in this exception package can build the
	 * exception from plain storage and server name strings.
	 */
	StorageReplicationCompletedAbortException(String storageName, String storageServerName,
			String message, Throwable cause) {
		super(storageName, storageServerName, message, cause);
	}

	/**
	 * Also package-private, it carries a cause without any storage or server context.
	 */
	StorageReplicationCompletedAbortException(String message, Throwable cause) {
		super(message, cause);
	}

    public StorageReplicationCompletedAbortException( String message) {
		super( message);
	}
	
    public StorageReplicationCompletedAbortException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
    	super(storage, storageServer, message, cause);
    }

}
