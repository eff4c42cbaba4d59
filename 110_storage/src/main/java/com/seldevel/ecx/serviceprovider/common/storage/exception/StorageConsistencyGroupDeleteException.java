/*
 * Exception for a failed consistency group deletion, built from a message or from storage, server,
 * message and cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageConsistencyGroupDeleteException extends StorageException {

	private static final long serialVersionUID = 838061059455212615L;

	public StorageConsistencyGroupDeleteException(Storage storage, StorageServer server, String message, Throwable cause) {
		super(storage, server, message, cause);
	}
	
	public StorageConsistencyGroupDeleteException(String message) {
		super(message);
	}
}
