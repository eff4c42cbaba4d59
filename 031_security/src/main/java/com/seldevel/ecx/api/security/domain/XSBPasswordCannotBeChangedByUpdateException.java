/*
 * Behaves the same as XSBSecurityException apart from its class, which lets a catch block single
 * it out; the constructors only call the parent.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBPasswordCannotBeChangedByUpdateException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBPasswordCannotBeChangedByUpdateException() {
		super();
	}

	public XSBPasswordCannotBeChangedByUpdateException(String reason) {
		super(reason);
	}

	public XSBPasswordCannotBeChangedByUpdateException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
