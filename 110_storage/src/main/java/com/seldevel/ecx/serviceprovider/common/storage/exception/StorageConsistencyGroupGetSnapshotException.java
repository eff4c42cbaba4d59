/*
 * Exception for a failure to get a consistency group snapshot, passing a message, or storage,
 * server, message and cause, to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageConsistencyGroupGetSnapshotException extends StorageException {

	private static final long serialVersionUID = 2680994767791481370L;
	
	public StorageConsistencyGroupGetSnapshotException(Storage storage, StorageServer server, String message, Throwable cause) {
		super(storage, server, message, cause);
	}
	
	public StorageConsistencyGroupGetSnapshotException(String message) {
		super(message);
	}
}
