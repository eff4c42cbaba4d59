/*
 * Can be caught separately from its XSBSecurityException parent but otherwise behaves the same,
 * since every constructor just hands its reason and cause to super.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBCannotUpdateBuiltinRoleException extends
		XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBCannotUpdateBuiltinRoleException() {
		super();
	}

	public XSBCannotUpdateBuiltinRoleException(String reason) {
		super(reason);
	}

	public XSBCannotUpdateBuiltinRoleException(String reason,
			Throwable cause) {
		super(reason, cause);
	}
}
