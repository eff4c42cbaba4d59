/*
 * Subtype of InvalidSecretKeyException adding no state; the message and cause constructors forward
 * their arguments to the parent.
 */
package com.seldevel.ecx.mfa.totp.domain.secret.validation.error;

public class NotBase32EncodedSecretKeyException extends InvalidSecretKeyException {

	private static final long serialVersionUID = 1L;

	public NotBase32EncodedSecretKeyException() {
	}

	public NotBase32EncodedSecretKeyException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotBase32EncodedSecretKeyException(String message) {
		super(message);
	}

}
