/*
 * Exception for a storage site that was not found, built empty, from a message, or from a message
 * and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageSiteDoesNotExistException extends XSBException{
	private static final long serialVersionUID = 4759648012364600154L;

	public StorageSiteDoesNotExistException() {
		
	}
	
	public StorageSiteDoesNotExistException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageSiteDoesNotExistException(String message) {
		super (message);
	}
}
