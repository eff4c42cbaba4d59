/*
 * Exception for a storage mirror that was not found, built empty, from a message, or from a
 * message and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageMirrorDoesNotExistException extends XSBException{
	private static final long serialVersionUID = 96066949694689701L;

	public StorageMirrorDoesNotExistException() {
		
	}
	
	public StorageMirrorDoesNotExistException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageMirrorDoesNotExistException(String message) {
		super (message);
	}
}
