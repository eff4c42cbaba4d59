/*
 * Has no fields besides serialVersionUID; the constructors pass any reason and cause directly to
 * XSBSecurityException, leaving all behaviour to the parent.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBTenantDoesNotExistException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBTenantDoesNotExistException() {
		super();
	}

	public XSBTenantDoesNotExistException(String reason) {
		super(reason);
	}

	public XSBTenantDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
