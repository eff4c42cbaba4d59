/*
 * A distinct XSBException type for unresolvable host names, forwarding the message and optional
 * cause.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/** Thrown when a host name cannot be resolved. */
public class XSBUnknownHostException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBUnknownHostException(String message) {
		super(message);
	}

	/**
	 * Hands the underlying error to XSBException with the message.
	 */
	public XSBUnknownHostException(String message, Throwable cause) {
		super(message, cause);
	}
}
