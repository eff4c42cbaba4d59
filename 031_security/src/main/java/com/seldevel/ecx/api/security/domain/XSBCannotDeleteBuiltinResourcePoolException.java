/*
 * Subtype of XSBSecurityException with no fields of its own; its three constructors forward an
 * optional reason and cause unchanged to the parent.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBCannotDeleteBuiltinResourcePoolException extends
		XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBCannotDeleteBuiltinResourcePoolException() {
		super();
	}

	public XSBCannotDeleteBuiltinResourcePoolException(String reason) {
		super(reason);
	}

	public XSBCannotDeleteBuiltinResourcePoolException(String reason,
			Throwable cause) {
		super(reason, cause);
	}
}
