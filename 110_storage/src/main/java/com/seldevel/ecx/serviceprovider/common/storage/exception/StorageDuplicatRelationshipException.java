/*
 * Exception for a relationship found twice. It is built either from a message alone or from the
 * message with its storage, server and nested cause, and both constructors pass their arguments
 * straight to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageDuplicatRelationshipException extends StorageException {

	private static final long serialVersionUID = -2341412052115848903L;
	
	public StorageDuplicatRelationshipException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer, msg, nested);
		
	}
	

	public StorageDuplicatRelationshipException(String msg) {
		super(msg);
		
	}

}
