/*
 * Unchecked XSBException carrying a message and, optionally, the underlying cause with its stack
 * trace.
 */
package com.syncsort.dp.xsb.commons;

public class XSBCommunicationException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBCommunicationException(String message) {
		super(message);
	}

	public XSBCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
