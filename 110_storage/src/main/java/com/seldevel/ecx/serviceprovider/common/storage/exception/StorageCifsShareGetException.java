/*
 * StorageException type for CIFS share lookup failures; its single constructor forwards storage,
 * server, message and cause, so the parent records the storage and server names when non-null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageCifsShareGetException extends StorageException {
	
	private static final long serialVersionUID = 8850944067891224298L;
	
	public StorageCifsShareGetException(Storage storage, StorageServer storageServer, String message, Throwable cause) {
		super(storage, storageServer, message, cause);
	}

}
