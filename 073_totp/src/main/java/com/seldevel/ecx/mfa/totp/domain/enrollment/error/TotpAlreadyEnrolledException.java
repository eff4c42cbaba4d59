/*
 * Exception type derived from TotpException with no state of its own; the message and cause
 * constructors hand their arguments to the parent.
 */
package com.seldevel.ecx.mfa.totp.domain.enrollment.error;

import com.seldevel.ecx.mfa.totp.domain.error.TotpException;

public class TotpAlreadyEnrolledException extends TotpException {

	private static final long serialVersionUID = 1L;

	public TotpAlreadyEnrolledException() {
	}

	public TotpAlreadyEnrolledException(String message, Throwable cause) {
		super(message, cause);
	}

	public TotpAlreadyEnrolledException(String message) {
		super(message);
	}

}
