/*
 * Marks a failure to read pool data, built from a message with or without an underlying cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.exception;

public class StorageManagementGetPoolException extends StorageManagementException{
	private static final long serialVersionUID = -9131834828163804641L;

	public StorageManagementGetPoolException(String message, Throwable cause){
		super(message, cause);
	}

	public StorageManagementGetPoolException(String message){
		super(message);
	}
}
