/*
 * Subtype of InvalidSecretKeyException with no state of its own; message and cause constructors
 * forward to the parent.
 */
package com.seldevel.ecx.mfa.totp.domain.secret.validation.error;

public class EmptyOrBlankSecretKeyException extends InvalidSecretKeyException {

	private static final long serialVersionUID = 1L;

	public EmptyOrBlankSecretKeyException() {
	}

	public EmptyOrBlankSecretKeyException(String message, Throwable cause) {
		super(message, cause);
	}

	public EmptyOrBlankSecretKeyException(String message) {
		super(message);
	}

}
