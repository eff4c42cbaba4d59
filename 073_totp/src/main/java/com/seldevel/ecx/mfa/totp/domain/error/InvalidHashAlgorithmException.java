/*
 * Exception type derived from TotpException, raised by StandardHashAlgorithm.convert when no
 * algorithm name matches.
 */
package com.seldevel.ecx.mfa.totp.domain.error;

public class InvalidHashAlgorithmException extends TotpException {

	private static final long serialVersionUID = 1L;

	public InvalidHashAlgorithmException() {
	}

	public InvalidHashAlgorithmException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidHashAlgorithmException(String message) {
		super(message);
	}

}
