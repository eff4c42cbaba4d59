/*
 * Exception for a storage found in a policy source, built empty, from a message, or from a message
 * and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageExistsInPolicySourceException extends XSBException{

	private static final long serialVersionUID = 3842970461404116633L;

	public StorageExistsInPolicySourceException() {
		
	}
	
	public StorageExistsInPolicySourceException(String message, Throwable throwable) {
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public  StorageExistsInPolicySourceException(String message) {
		super(message);
	}

}
