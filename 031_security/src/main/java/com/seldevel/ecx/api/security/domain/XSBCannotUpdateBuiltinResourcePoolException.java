/*
 * XSBSecurityException subtype with no fields, whose constructors each call the matching parent
 * constructor: none, reason only, or reason with cause.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBCannotUpdateBuiltinResourcePoolException extends
		XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBCannotUpdateBuiltinResourcePoolException() {
		super();
	}

	public XSBCannotUpdateBuiltinResourcePoolException(String reason) {
		super(reason);
	}

	public XSBCannotUpdateBuiltinResourcePoolException(String reason,
			Throwable cause) {
		super(reason, cause);
	}
}
