/*
 * Subtype of InvalidSecretKeyException whose factory records the expected key length as a
 * parameter rather than writing a message.
 */
package com.seldevel.ecx.mfa.totp.domain.secret.validation.error;

public class IncorrectSecretKeyLengthException extends InvalidSecretKeyException {

	private static final long serialVersionUID = 1L;

	public IncorrectSecretKeyLengthException() {
	}
	
	/**
	 * The int length in bytes is autoboxed into a single-element parameter array set through the
	 * inherited setParams.
	 */
	public static IncorrectSecretKeyLengthException withExpectedLengthInBytes(int lengthInBytes) {
		IncorrectSecretKeyLengthException exception = new IncorrectSecretKeyLengthException();
		exception.setParams(new Object[] { lengthInBytes });
		return exception;
	}

	public IncorrectSecretKeyLengthException(String message, Throwable cause) {
		super(message, cause);
	}

	public IncorrectSecretKeyLengthException(String message) {
		super(message);
	}

}
