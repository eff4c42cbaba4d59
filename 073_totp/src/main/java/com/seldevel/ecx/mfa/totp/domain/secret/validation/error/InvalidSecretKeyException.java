/*
 * Base type of the secret-key validation exceptions, extending XSBException; the message and cause
 * constructors delegate to it.
 */
package com.seldevel.ecx.mfa.totp.domain.secret.validation.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class InvalidSecretKeyException extends XSBException {

	private static final long serialVersionUID = 1L;

	public InvalidSecretKeyException() {
	}

	public InvalidSecretKeyException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidSecretKeyException(String message) {
		super(message);
	}

	
}
