/*
 * Adds only a type to XSBSecurityException; the constructors relay reason and cause unchanged, so
 * message and cause behaviour come entirely from the parent chain.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBOldPasswordNotValidException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBOldPasswordNotValidException() {
		super();
	}

	public XSBOldPasswordNotValidException(String reason) {
		super(reason);
	}

	public XSBOldPasswordNotValidException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
