/*
 * Exception type derived from TotpException adding no state; the message and cause constructors
 * forward their arguments unchanged to the parent class.
 */
package com.seldevel.ecx.mfa.totp.domain.enrollment.error;

import com.seldevel.ecx.mfa.totp.domain.error.TotpException;

public class TotpEnrollmentIncompleteException extends TotpException {

	private static final long serialVersionUID = 1L;

	public TotpEnrollmentIncompleteException() {
	}

	public TotpEnrollmentIncompleteException(String message, Throwable cause) {
		super(message, cause);
	}

	public TotpEnrollmentIncompleteException(String message) {
		super(message);
	}

}
