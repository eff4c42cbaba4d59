/*
 * Exception type derived from TotpException adding no state; the message and cause constructors
 * forward to the parent class.
 */
package com.seldevel.ecx.mfa.totp.domain.error;

public class TotpOperationNotPermittedException extends TotpException {

	private static final long serialVersionUID = 1L;

	public TotpOperationNotPermittedException() {
	}

	public TotpOperationNotPermittedException(String message, Throwable cause) {
		super(message, cause);
	}

	public TotpOperationNotPermittedException(String message) {
		super(message);
	}

}
