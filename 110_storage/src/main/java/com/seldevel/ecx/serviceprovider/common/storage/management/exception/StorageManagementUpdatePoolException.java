/*
 * Marks a failure to change pool settings, built from a message with or without an underlying
 * cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.exception;

public class StorageManagementUpdatePoolException extends StorageManagementException{
	private static final long serialVersionUID = 2560226173053686589L;
	
	public StorageManagementUpdatePoolException(String message, Throwable cause){
		super(message, cause);
	}
	
	public StorageManagementUpdatePoolException(String message){
		super(message);
	}
}
