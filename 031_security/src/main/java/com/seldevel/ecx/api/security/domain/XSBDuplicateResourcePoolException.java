/*
 * Holds nothing beyond what XSBSecurityException holds; the three constructors mirror the parent's
 * and forward their arguments untouched.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBDuplicateResourcePoolException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBDuplicateResourcePoolException() {
		super();
	}

	public XSBDuplicateResourcePoolException(String reason) {
		super(reason);
	}

	public XSBDuplicateResourcePoolException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
