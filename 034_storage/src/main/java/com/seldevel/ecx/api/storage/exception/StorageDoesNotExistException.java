/*
 * Exception for a storage that was not found, built empty, from a message, or from a message and
 * cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageDoesNotExistException extends XSBException{

	private static final long serialVersionUID = 3842970461404116633L;

	public StorageDoesNotExistException() {
		
	}
	
	public StorageDoesNotExistException(String message, Throwable throwable) {
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public  StorageDoesNotExistException(String message) {
		super(message);
	}

}
