/*
 * Differs from XSBSecurityException only by type, so handlers recognise it by class; the
 * constructors add nothing to the reason and cause they pass up.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBInvalidRoleListException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBInvalidRoleListException() {
		super();
	}

	public XSBInvalidRoleListException(String reason) {
		super(reason);
	}

	public XSBInvalidRoleListException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
