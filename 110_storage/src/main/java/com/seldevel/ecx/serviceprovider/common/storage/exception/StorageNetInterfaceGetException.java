/*
 * Exception for a failed network interface lookup. It is built from a bare message, from storage
 * and server names, or from Storage and StorageServer objects, each forwarded unchanged to
 * StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageNetInterfaceGetException extends StorageException {

	private static final long serialVersionUID = 7779800017824128882L;
	
	/**
	 * Takes plain names for callers that do not hold the Storage and StorageServer objects.
	 */
	public StorageNetInterfaceGetException(String storageName, String storageServerName, String msg, Throwable nested) {
		super(storageName, storageServerName, msg, nested);
		
	}

	public StorageNetInterfaceGetException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer, msg, nested);
		
	}
	

	public StorageNetInterfaceGetException(String msg) {
		super(msg);
		
	}

}
