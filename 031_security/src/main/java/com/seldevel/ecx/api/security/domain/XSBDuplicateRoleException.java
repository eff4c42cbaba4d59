/*
 * A bare XSBSecurityException subclass with no extra fields or logic, only pass-through
 * constructors for no message, a reason, or a reason and cause.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBDuplicateRoleException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBDuplicateRoleException() {
		super();
	}

	public XSBDuplicateRoleException(String reason) {
		super(reason);
	}

	public XSBDuplicateRoleException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
