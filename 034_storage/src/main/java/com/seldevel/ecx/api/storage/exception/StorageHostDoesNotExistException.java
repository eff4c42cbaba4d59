/*
 * Exception for a storage host that was not found, built empty, from a message, or from a message
 * and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageHostDoesNotExistException extends XSBException{
	private static final long serialVersionUID = 7201565962335242104L;

	public StorageHostDoesNotExistException() {
		
	}
	
	public StorageHostDoesNotExistException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageHostDoesNotExistException(String message) {
		super (message);
	}
}
