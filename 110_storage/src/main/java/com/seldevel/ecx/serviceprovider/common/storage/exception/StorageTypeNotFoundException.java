/*
 * Reports a storage type that could not be found, as a StorageException. It is built from a
 * message alone or with storage, server and cause passed to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageTypeNotFoundException extends StorageException {

	private static final long serialVersionUID = -1242724037216428480L;

	/**
	 * Both context objects reach the superclass unchanged, and this class keeps no state of its
	 * own.
	 */
	public StorageTypeNotFoundException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
		super(storage, storageServer, message, cause);
	}

	public StorageTypeNotFoundException(String message) {
		super(message);
	}
}
