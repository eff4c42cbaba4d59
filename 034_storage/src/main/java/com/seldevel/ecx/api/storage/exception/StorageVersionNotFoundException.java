/*
 * Exception for a storage version that was not found, built empty, from a message, or from a
 * message and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageVersionNotFoundException extends XSBException{
	private static final long serialVersionUID = 164467840244812833L;

	public StorageVersionNotFoundException() {
		
	}
	
	public StorageVersionNotFoundException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageVersionNotFoundException(String message) {
		super (message);
	}
}
