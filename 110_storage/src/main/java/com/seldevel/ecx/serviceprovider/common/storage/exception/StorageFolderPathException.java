/*
 * Exception for a folder path failure. Its four constructors differ only in how much context they
 * pass to StorageException: a message, a message with a cause, storage and server names, or
 * Storage and StorageServer objects.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageFolderPathException extends StorageException {

	private static final long serialVersionUID = -8789288389908856660L;
  
	/**
	 * This constructor and the next are package-private, so callers elsewhere must use the
	 * object-based or message-only forms.
	 */
	StorageFolderPathException(String msg, Throwable nested) {
		super(msg, nested);
		
	}
	
    StorageFolderPathException(String storageName, String storageServerName, String msg, Throwable nested) {
		super(storageName, storageServerName, msg, nested);
		
	}

	public StorageFolderPathException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer, msg, nested);
		
	}

	public StorageFolderPathException(String msg) {
		super(msg);
		
	}

}
