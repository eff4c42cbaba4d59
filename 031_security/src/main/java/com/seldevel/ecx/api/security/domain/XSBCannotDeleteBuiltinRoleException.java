/*
 * Adds no state to XSBSecurityException, so a handler can tell it apart only by its type; the
 * constructors pass reason and cause straight up.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBCannotDeleteBuiltinRoleException extends
		XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBCannotDeleteBuiltinRoleException() {
		super();
	}

	public XSBCannotDeleteBuiltinRoleException(String reason) {
		super(reason);
	}

	public XSBCannotDeleteBuiltinRoleException(String reason,
			Throwable cause) {
		super(reason, cause);
	}
}
