/*
 * Exception for a failed LUN unmap. It is built from a message alone or from the message with its
 * storage, server and nested cause, all handed unchanged to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageLunUnmapException extends StorageException {

	private static final long serialVersionUID = -654084848406709791L;

	public StorageLunUnmapException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer, msg, nested);
	}

	public StorageLunUnmapException(String msg) {
		super(msg);
	}

}
