/*
 * Subclass of XSBSecurityException that can therefore be caught by its own type; every constructor
 * simply passes its reason and cause to the parent.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBInvalidUserBrowseSessionException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBInvalidUserBrowseSessionException() {
		super();
	}

	public XSBInvalidUserBrowseSessionException(String reason) {
		super(reason);
	}

	public XSBInvalidUserBrowseSessionException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
