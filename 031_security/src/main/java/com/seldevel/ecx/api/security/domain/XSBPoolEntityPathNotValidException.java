/*
 * Builds no message of its own; the caller's reason and cause are passed to XSBSecurityException
 * exactly as received.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBPoolEntityPathNotValidException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBPoolEntityPathNotValidException() {
		super();
	}

	public XSBPoolEntityPathNotValidException(String reason) {
		super(reason);
	}

	public XSBPoolEntityPathNotValidException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
