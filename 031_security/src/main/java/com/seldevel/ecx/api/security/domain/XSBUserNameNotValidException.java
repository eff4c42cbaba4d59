/*
 * Adds nothing to XSBSecurityException except its type; the constructors pass reason and cause
 * through exactly as received.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBUserNameNotValidException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBUserNameNotValidException() {
		super();
	}

	public XSBUserNameNotValidException(String reason) {
		super(reason);
	}

	public XSBUserNameNotValidException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
