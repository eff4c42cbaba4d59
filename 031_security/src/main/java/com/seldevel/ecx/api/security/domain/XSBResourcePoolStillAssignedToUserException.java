/*
 * Holds no extra data; the no-argument, reason, and reason-plus-cause constructors each pass
 * straight through to XSBSecurityException unchanged.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBResourcePoolStillAssignedToUserException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBResourcePoolStillAssignedToUserException() {
		super();
	}

	public XSBResourcePoolStillAssignedToUserException(String reason) {
		super(reason);
	}

	public XSBResourcePoolStillAssignedToUserException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
