/*
 * Exception for a default site that was not found, built empty, from a message, or from a message
 * and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageDefaultSiteDoesNotExistException extends XSBException{
	private static final long serialVersionUID = -3435321281620755426L;

	public StorageDefaultSiteDoesNotExistException() {
		
	}
	
	public StorageDefaultSiteDoesNotExistException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageDefaultSiteDoesNotExistException(String message) {
		super (message);
	}
}
