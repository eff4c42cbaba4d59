package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a connection to a server times out. */
public class ConnectionTimeoutException extends XSBException {

	private static final long serialVersionUID = 1L;

	public ConnectionTimeoutException(String message) {
		super(message);
	}

	public ConnectionTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
