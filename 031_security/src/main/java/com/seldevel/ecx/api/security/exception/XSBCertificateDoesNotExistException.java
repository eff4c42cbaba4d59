/*
 * Signals that a requested certificate does not exist; its three constructors pass no message, a
 * message, or a message and cause to XSBSecurityException.
 */
package com.seldevel.ecx.api.security.exception;

import com.seldevel.ecx.api.security.domain.XSBSecurityException;

public class XSBCertificateDoesNotExistException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBCertificateDoesNotExistException() {
		super();
	}

	public XSBCertificateDoesNotExistException(String message) {
		super(message);
	}

	public XSBCertificateDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
