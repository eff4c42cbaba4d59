/*
 * StorageException type for CIFS share deletion failures; its single constructor forwards storage,
 * server, message and cause, so the parent records the storage and server names when non-null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageCifsShareDeleteException extends StorageException {
	
	private static final long serialVersionUID = 4187219505829920002L;
	
	public StorageCifsShareDeleteException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
		super(storage, storageServer, message, cause);
	}

}
