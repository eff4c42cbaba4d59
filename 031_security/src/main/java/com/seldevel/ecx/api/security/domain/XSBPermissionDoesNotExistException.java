/*
 * XSBSecurityException subtype that differs from its parent only by its class; all of its
 * constructors pass their arguments straight to super.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBPermissionDoesNotExistException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBPermissionDoesNotExistException() {
		super();
	}

	public XSBPermissionDoesNotExistException(String reason) {
		super(reason);
	}

	public XSBPermissionDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
