/*
 * Unchecked base that the other authentication exceptions extend. Every constructor passes
 * straight to XSBException.
 */
package com.syncsort.dp.xsb.commons;

public class XSBAuthenticationException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBAuthenticationException() {
		super();
	}

	public XSBAuthenticationException(String message) {
		super(message);
	}

	public XSBAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
