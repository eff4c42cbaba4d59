/*
 * Told apart from the other security exceptions only by its class; all constructors call
 * XSBSecurityException directly with the same arguments.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBDuplicateTenantException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBDuplicateTenantException() {
		super();
	}

	public XSBDuplicateTenantException(String reason) {
		super(reason);
	}

	public XSBDuplicateTenantException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
