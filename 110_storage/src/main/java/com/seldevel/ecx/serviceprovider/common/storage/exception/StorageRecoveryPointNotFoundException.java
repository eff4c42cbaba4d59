/*
 * Exception for a recovery point that cannot be found. It is built from a message alone or from
 * the message with its storage, server and nested cause, all passed straight to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageRecoveryPointNotFoundException extends StorageException {

	private static final long serialVersionUID = 9145662217668130831L;

	public StorageRecoveryPointNotFoundException(Storage storage, StorageServer storageServer, String msg, Throwable nested) {
		super(storage, storageServer, msg, nested);
	}
	

	public StorageRecoveryPointNotFoundException(String msg) {
		super(msg);
	}


}
