/*
 * Exception for a failure to remove a volume from a consistency group, passing a message, or
 * storage, server, message and cause, to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageConsistencyGroupRemoveVolumeException extends StorageException {

	private static final long serialVersionUID = 4184411375359148153L;
	
	public StorageConsistencyGroupRemoveVolumeException(Storage storage, StorageServer server, String message, Throwable cause) {
		super(storage, server, message, cause);
	}
	
	public StorageConsistencyGroupRemoveVolumeException(String message) {
		super(message);
	}
}
