/*
 * Authentication exception that carries only a message, so callers can catch it on its own.
 */
package com.syncsort.dp.xsb.commons;

public class InvalidHostNameAuthException extends XSBAuthenticationException {

	private static final long serialVersionUID = 1L;

	public InvalidHostNameAuthException(String message) {
		super(message);
	}
}
