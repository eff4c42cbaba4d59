/*
 * Exception for a failure to destroy a consistency group snapshot, passing a message, or storage,
 * server, message and cause, to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageConsistencyGroupDestroySnapshotException extends StorageException {

	private static final long serialVersionUID = 7905068810147667127L;
	
	public StorageConsistencyGroupDestroySnapshotException(Storage storage, StorageServer server, String message, Throwable cause) {
		super(storage, server, message, cause);
	}
	
	public StorageConsistencyGroupDestroySnapshotException(String message) {
		super(message);
	}
	
}
