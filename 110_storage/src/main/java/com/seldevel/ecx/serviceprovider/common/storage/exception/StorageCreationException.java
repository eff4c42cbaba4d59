/*
 * Exception for a failed storage creation, built from a message alone or from storage, server,
 * message and cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageCreationException extends StorageException {

	private static final long serialVersionUID = -7737847247753213951L;

	public StorageCreationException(Storage storage, StorageServer server, String message, Throwable cause) {
		super(storage, server, message, cause);
	}
	
	public StorageCreationException(String message) {
		super(message);
	}
}
