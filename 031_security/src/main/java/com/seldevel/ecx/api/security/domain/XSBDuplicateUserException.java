/*
 * Holds no data of its own; each constructor calls the matching XSBSecurityException constructor,
 * passing reason and cause unchanged.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBDuplicateUserException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBDuplicateUserException() {
		super();
	}

	public XSBDuplicateUserException(String reason) {
		super(reason);
	}

	public XSBDuplicateUserException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
