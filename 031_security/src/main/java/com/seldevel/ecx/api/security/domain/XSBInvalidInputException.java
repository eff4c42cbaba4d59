/*
 * EntityListInput.validate throws this without a message when a field is null or empty; its
 * constructors otherwise just forward reason and cause.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBInvalidInputException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBInvalidInputException() {
		super();
	}

	public XSBInvalidInputException(String reason) {
		super(reason);
	}

	public XSBInvalidInputException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
