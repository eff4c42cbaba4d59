/*
 * Exception for a storage volume that was not found, built empty, from a message, or from a
 * message and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageVolumeDoesNotExistException extends XSBException{
	private static final long serialVersionUID = 7201565962335242104L;

	public StorageVolumeDoesNotExistException() {
		
	}
	
	public StorageVolumeDoesNotExistException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageVolumeDoesNotExistException(String message) {
		super (message);
	}
}
