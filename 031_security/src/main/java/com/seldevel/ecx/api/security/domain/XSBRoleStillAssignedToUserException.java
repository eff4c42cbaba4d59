/*
 * Differs from XSBSecurityException only by its class; the constructors take nothing, a reason, or
 * a reason and cause, and pass them up to the parent.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBRoleStillAssignedToUserException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBRoleStillAssignedToUserException() {
		super();
	}

	public XSBRoleStillAssignedToUserException(String reason) {
		super(reason);
	}

	public XSBRoleStillAssignedToUserException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
