/*
 * Exception raised when a storage cannot be found by its numeric ID.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 5202562143036720721L;

	public StorageDoesNotExistException() {
	}

	public StorageDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageDoesNotExistException(String message) {
		super(message);
	}
	
	/**
	 * Takes a long, matching the numeric ID of findStorageByTypeAndId. An id of 12 yields "Could
	 * not find storage with ID 12".
	 */
	public static StorageDoesNotExistException forId(long id) {
		return new StorageDoesNotExistException("Could not find storage with ID " + id);
	}
}
