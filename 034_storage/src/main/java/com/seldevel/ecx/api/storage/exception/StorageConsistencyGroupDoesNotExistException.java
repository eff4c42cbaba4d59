/*
 * Exception for a storage consistency group that was not found, built empty, from a message, or
 * from a message and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageConsistencyGroupDoesNotExistException extends XSBException{
	private static final long serialVersionUID = -8959439162053016111L;

	public StorageConsistencyGroupDoesNotExistException() {
		
	}
	
	public StorageConsistencyGroupDoesNotExistException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageConsistencyGroupDoesNotExistException(String message) {
		super (message);
	}
}
