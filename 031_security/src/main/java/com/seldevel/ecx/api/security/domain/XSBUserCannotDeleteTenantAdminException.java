/*
 * Thin XSBSecurityException subclass with three constructors that forward no argument, a reason,
 * or a reason with cause, and nothing else defined.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBUserCannotDeleteTenantAdminException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBUserCannotDeleteTenantAdminException() {
		super();
	}

	public XSBUserCannotDeleteTenantAdminException(String reason) {
		super(reason);
	}

	public XSBUserCannotDeleteTenantAdminException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
