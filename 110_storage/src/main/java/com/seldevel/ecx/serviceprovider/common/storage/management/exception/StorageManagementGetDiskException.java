/*
 * Marks a failure to read disk information, with or without a cause, leaving the storage and
 * server names unset.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.exception;

public class StorageManagementGetDiskException extends StorageManagementException{
	private static final long serialVersionUID = 6637109865415571900L;

	public StorageManagementGetDiskException(String message, Throwable cause){
		super(message, cause);
	}
	
	public StorageManagementGetDiskException(String message){
		super(message);
	}
}
