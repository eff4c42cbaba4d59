/*
 * Has no state beyond the parent's; the constructors forward an optional reason and an optional
 * cause directly to XSBSecurityException.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBInvalidTenantListException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBInvalidTenantListException() {
		super();
	}

	public XSBInvalidTenantListException(String reason) {
		super(reason);
	}

	public XSBInvalidTenantListException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
