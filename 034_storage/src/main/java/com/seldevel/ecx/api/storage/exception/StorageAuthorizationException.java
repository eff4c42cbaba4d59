/*
 * An XSBException subtype with no state of its own; all of its constructors pass straight through
 * to the superclass.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageAuthorizationException extends XSBException {
	private static final long serialVersionUID = 4606411279856842630L;

	public StorageAuthorizationException(){}
	
	public StorageAuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageAuthorizationException(String message) {
		super(message);
	}
}
