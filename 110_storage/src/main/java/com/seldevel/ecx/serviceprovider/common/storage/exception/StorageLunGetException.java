/*
 * Exception for a failed LUN lookup. It is built from a bare message, from storage and server
 * names, or from Storage and StorageServer objects, each forwarded unchanged to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageLunGetException extends StorageException {

	private static final long serialVersionUID = 7492867832921313858L;

	public StorageLunGetException(String msg) {
		super(msg);
	}
	
	/**
	 * Takes plain names for callers that do not hold the Storage and StorageServer objects.
	 */
	public StorageLunGetException(String storageName, String storageServerName, String msg, Throwable nested) {
		super(storageName, storageServerName,msg, nested);
	}

	public StorageLunGetException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer,msg, nested);
	}

}
