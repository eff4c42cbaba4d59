/*
 * Exception type derived from TotpException with no state of its own; the message and cause
 * constructors delegate to the parent.
 */
package com.seldevel.ecx.mfa.totp.domain.enrollment.error;

import com.seldevel.ecx.mfa.totp.domain.error.TotpException;

public class TotpInvalidSecretKeyException extends TotpException {

	private static final long serialVersionUID = 1L;

	public TotpInvalidSecretKeyException() {
	}

	public TotpInvalidSecretKeyException(String message, Throwable cause) {
		super(message, cause);
	}

	public TotpInvalidSecretKeyException(String message) {
		super(message);
	}

}
