/*
 * A distinct XSBException type for refused connections, so callers can catch it on its own.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a server refuses the connection. */
public class ConnectionRefusedException extends XSBException {

	/**
	 * Explicit, so serialization does not derive it from the class.
	 */
	private static final long serialVersionUID = 1L;

	public ConnectionRefusedException(String message) {
		super(message);
	}

	public ConnectionRefusedException(String message, Throwable cause) {
		super(message, cause);
	}
}
