/*
 * Exception for rejected storage input, built empty, from a message, or from a message and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageInvalidInputException extends XSBException{
	private static final long serialVersionUID = 6583427595969079962L;

	public StorageInvalidInputException() {
		
	}
	
	public StorageInvalidInputException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageInvalidInputException(String message) {
		super (message);
	}
}
