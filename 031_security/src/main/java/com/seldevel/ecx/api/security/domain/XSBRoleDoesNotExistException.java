/*
 * Subtype of XSBSecurityException that adds no behaviour; all three constructors hand their reason
 * and cause to the parent as given.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBRoleDoesNotExistException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBRoleDoesNotExistException() {
		super();
	}

	public XSBRoleDoesNotExistException(String reason) {
		super(reason);
	}

	public XSBRoleDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
