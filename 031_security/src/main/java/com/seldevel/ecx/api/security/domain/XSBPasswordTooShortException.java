/*
 * Declares nothing beyond its constructors, each of which forwards its reason and cause to
 * XSBSecurityException as given.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBPasswordTooShortException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBPasswordTooShortException() {
		super();
	}

	public XSBPasswordTooShortException(String reason) {
		super(reason);
	}

	public XSBPasswordTooShortException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
