/*
 * Introduces no state or logic; a catch on this class isolates it, and its constructors simply
 * pass reason and cause up to the parent.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBUserCannotDeleteSelfException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBUserCannotDeleteSelfException() {
		super();
	}

	public XSBUserCannotDeleteSelfException(String reason) {
		super(reason);
	}

	public XSBUserCannotDeleteSelfException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
