/*
 * Exception for a failed consistency group creation. Its three constructors hand the message, the
 * cause and either storage and server objects or their names straight to StorageException, and add
 * no state.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageConsistencyGroupCreateException extends StorageException {

	private static final long serialVersionUID = 838061059455212615L;

	public StorageConsistencyGroupCreateException(String storageName, String storageServerName, String message, Throwable cause) {
		super(storageName, storageServerName, message, cause);
	}
	
	public StorageConsistencyGroupCreateException(Storage storage, StorageServer server, String message, Throwable cause) {
		super(storage, server, message, cause);
	}
	
	public StorageConsistencyGroupCreateException(String message) {
		super(message);
	}
}
