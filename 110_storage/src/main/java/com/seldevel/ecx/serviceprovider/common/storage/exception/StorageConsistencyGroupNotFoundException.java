/*
 * Exception for a consistency group that cannot be found, with a factory that builds the message
 * from an ID and a reason.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageConsistencyGroupNotFoundException extends StorageException {

	private static final long serialVersionUID = -2841544498855849593L;
	
	public StorageConsistencyGroupNotFoundException(Storage storage, StorageServer server, String message, Throwable cause) {
		super(storage, server, message, cause);
	}
	
	public StorageConsistencyGroupNotFoundException(String message) {
		super(message);
	}
	
	public static StorageConsistencyGroupNotFoundException withReason(String id, String reason) {
		// The ID and reason are joined into the message; for example, ID cg1 with reason deleted
		// gives "Could not find storage consistency group with ID cg1: deleted". Only the
		// message-only constructor is used.
		return new StorageConsistencyGroupNotFoundException("Could not find storage consistency group with ID " + id + ": " + reason);
	}

}
