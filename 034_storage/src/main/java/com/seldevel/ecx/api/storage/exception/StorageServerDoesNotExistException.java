/*
 * Exception for a storage server that was not found, built empty, from a message, or from a
 * message and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageServerDoesNotExistException extends XSBException{
	private static final long serialVersionUID = 3959796290209089146L;

	public StorageServerDoesNotExistException() {
		
	}
	
	public StorageServerDoesNotExistException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageServerDoesNotExistException(String message) {
		super (message);
	}
}
