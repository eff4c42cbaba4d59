/*
 * Exception for a LUN that cannot be found. It is built from a message, from the message with
 * storage, server and cause, or by ID through a factory method.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageLunNotFoundException extends StorageException {

	private static final long serialVersionUID = -6854736418059934878L;

	public StorageLunNotFoundException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer, msg, nested);
	}

	public StorageLunNotFoundException(String msg) {
		super(msg);
	}
	
	/**
	 * For example, forId("42") builds the message "Cannot find LUN with ID 42" through the
	 * message-only constructor.
	 */
	public static StorageLunNotFoundException forId(String id) {
        return new StorageLunNotFoundException("Cannot find LUN with ID " + id);
    }
}
