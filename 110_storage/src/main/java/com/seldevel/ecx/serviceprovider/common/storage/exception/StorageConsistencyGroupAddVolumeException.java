/*
 * Exception for a failure to add a volume to a consistency group. It takes a message alone, or
 * storage, server, message and cause passed straight to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageConsistencyGroupAddVolumeException extends StorageException {

	private static final long serialVersionUID = -2959624684399152218L;
	
	public StorageConsistencyGroupAddVolumeException(Storage storage, StorageServer server, String message, Throwable cause) {
		super(storage, server, message, cause);
	}
	
	public StorageConsistencyGroupAddVolumeException(String message) {
		super(message);
	}

}
