/*
 * Behaves exactly like XSBSecurityException except for its class; the constructors forward the
 * optional reason and cause without change.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBRoleNameNotValidException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBRoleNameNotValidException() {
		super();
	}

	public XSBRoleNameNotValidException(String reason) {
		super(reason);
	}

	public XSBRoleNameNotValidException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
