/*
 * Exception for a failed storage pool lookup. It is built from a bare message, from storage and
 * server names, or from Storage and StorageServer objects, each forwarded unchanged to
 * StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StoragePoolGetException extends StorageException 
{
		private static final long serialVersionUID = -7370141771581888781L;
		
		/**
		 * Takes plain names for callers that do not hold the Storage and StorageServer objects.
		 */
		public StoragePoolGetException(String storageName, String storageServerName, String msg, Throwable nested) {
		super(storageName, storageServerName, msg, nested);
		
	}
		
		public StoragePoolGetException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer, msg, nested);
		
	}
		

		public StoragePoolGetException(String msg) {
		super(msg);
		
	}
		
}
