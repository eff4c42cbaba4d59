/*
 * Exception for a storage snapshot that was not found, built empty, from a message, or from a
 * message and cause.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageSnapshotDoesNotExistException extends XSBException {
	private static final long serialVersionUID = -3780044599937660145L;

	public StorageSnapshotDoesNotExistException() {
		
	}
	
	public StorageSnapshotDoesNotExistException(String message, Throwable throwable){
		super(message, throwable);
		// The cause is also passed to setParams as the only parameter.
		super.setParams(new Object[] { throwable });
	}

	public StorageSnapshotDoesNotExistException(String message) {
		super (message);
	}
}
