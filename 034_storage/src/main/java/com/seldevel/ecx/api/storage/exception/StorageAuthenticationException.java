/*
 * Exception for a failed storage authentication, built empty, from a message, or from a message
 * and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBAuthenticationException;

public  class StorageAuthenticationException extends XSBAuthenticationException{
	private static final long serialVersionUID = 8964933212225096572L;

	public StorageAuthenticationException() {
		
	}
	
	public StorageAuthenticationException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageAuthenticationException(String message) {
		super (message);
	}
}
