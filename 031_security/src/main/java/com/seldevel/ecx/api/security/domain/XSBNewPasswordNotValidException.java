/*
 * Pass-through XSBSecurityException subtype whose three constructors relay no argument, a reason,
 * or a reason and cause to the parent.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBNewPasswordNotValidException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBNewPasswordNotValidException() {
		super();
	}

	public XSBNewPasswordNotValidException(String reason) {
		super(reason);
	}

	public XSBNewPasswordNotValidException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
