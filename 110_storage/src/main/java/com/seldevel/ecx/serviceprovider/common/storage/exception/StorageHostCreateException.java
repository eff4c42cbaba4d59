/*
 * Exception for a failed host create. It is built from a bare message, from storage and server
 * names, or from Storage and StorageServer objects, and each form goes unchanged to the matching
 * StorageException constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageHostCreateException extends StorageException {

	private static final long serialVersionUID = 4043425754526610728L;
	
	/**
	 * Takes plain names for callers that do not hold the Storage and StorageServer objects.
	 */
	public StorageHostCreateException(String storageName, String storageServerName, String msg, Throwable nested) {
		super(storageName, storageServerName, msg, nested);
		
	}
	
	public StorageHostCreateException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer, msg, nested);
		
	}
	

	public StorageHostCreateException(String msg) {
		super(msg);
		
	}

}
