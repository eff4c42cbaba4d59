/*
 * A separate class with the same behaviour as XSBSecurityException; each constructor calls the
 * parent constructor with the same parameters and does nothing else.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBResourcePathNotValidException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBResourcePathNotValidException() {
		super();
	}

	public XSBResourcePathNotValidException(String reason) {
		super(reason);
	}

	public XSBResourcePathNotValidException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
