/*
 * StorageException subtype built from a Storage and StorageServer pair, a message, or a message
 * and cause, with static factories that compose the message text from an ID, a host ID or a caller
 * string.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageExistsException extends StorageException {

	private static final long serialVersionUID = -5457396752661819769L;

	public StorageExistsException(Storage storage, StorageServer storageServer, String message, Throwable throwable) {
		super(storage, storageServer, message, throwable);
	}	
	
	/**
	 * The message is built by generateExistsMessage, e.g. forId("s1") gives "Cannot find storage
	 * with ID: s1"; forHostId instead gives "Storage already exists with host ID " followed by the
	 * host ID.
	 */
	public static StorageExistsException forId(String id) {
		return new StorageExistsException(generateExistsMessage(id));
	}
	
	private static String generateExistsMessage(String id) {
		StringBuilder sb = new StringBuilder();
		sb.append("Cannot find storage with ID: ").append(id);
		
		return sb.toString();
	}
	
	public static StorageExistsException withMessage(String message){
		return new StorageExistsException(message);
	}
	
	public static StorageExistsException forHostId(String hostId){
		return new StorageExistsException("Storage already exists with host ID " + hostId);
	}

	public StorageExistsException(String message){
		super(message);
	}
	
	public StorageExistsException(String message, Throwable nestedException){
		super(message, nestedException);
	}
}
