/*
 * Contains only a serialVersionUID and three constructors that pass reason and cause to
 * XSBSecurityException, so callers can tell it apart by type alone.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBResourcePoolDoesNotExistException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBResourcePoolDoesNotExistException() {
		super();
	}

	public XSBResourcePoolDoesNotExistException(String reason) {
		super(reason);
	}

	public XSBResourcePoolDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
