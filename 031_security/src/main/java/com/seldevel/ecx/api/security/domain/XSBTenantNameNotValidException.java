/*
 * An XSBSecurityException subclass told apart only by type; each of its constructors relays the
 * given arguments to super unchanged.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBTenantNameNotValidException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBTenantNameNotValidException() {
		super();
	}

	public XSBTenantNameNotValidException(String reason) {
		super(reason);
	}

	public XSBTenantNameNotValidException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
