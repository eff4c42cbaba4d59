/*
 * Exception for a storage that already exists, built empty, from a message, or from a message and
 * cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageExistsException extends XSBException{
	private static final long serialVersionUID = -4467840393301964857L;

	public StorageExistsException() {
		
	}
	
	public StorageExistsException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageExistsException(String message) {
		super (message);
	}
}
