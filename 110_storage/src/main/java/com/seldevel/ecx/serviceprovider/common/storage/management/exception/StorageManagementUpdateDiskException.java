/*
 * Marks a failure to change disks, built from a message with or without an underlying cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.exception;

public class StorageManagementUpdateDiskException extends StorageManagementException{

	private static final long serialVersionUID = 1L;
	
	
	public StorageManagementUpdateDiskException(String message, Throwable cause){
		super(message, cause);
	}
	
	public StorageManagementUpdateDiskException(String message){
		super(message);
	}

}
