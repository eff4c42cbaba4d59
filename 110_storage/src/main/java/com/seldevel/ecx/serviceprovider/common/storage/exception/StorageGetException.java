/*
 * Exception for a failed storage get.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageGetException extends StorageException {

	private static final long serialVersionUID = -4989303909286817170L;

	public StorageGetException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer, msg, nested);
	}

	public StorageGetException(String msg) {
		// Passes null storage, server and cause, so the four-argument constructor handles the
		// message-only case as well.
		this(null, null, msg, null);
	}

}
