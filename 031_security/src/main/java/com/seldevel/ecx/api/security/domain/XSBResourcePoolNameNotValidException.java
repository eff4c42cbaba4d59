/*
 * Extends XSBSecurityException without new members; catching it by class is the only way to tell
 * it apart, because the constructors merely forward their arguments.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBResourcePoolNameNotValidException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBResourcePoolNameNotValidException() {
		super();
	}

	public XSBResourcePoolNameNotValidException(String reason) {
		super(reason);
	}

	public XSBResourcePoolNameNotValidException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
