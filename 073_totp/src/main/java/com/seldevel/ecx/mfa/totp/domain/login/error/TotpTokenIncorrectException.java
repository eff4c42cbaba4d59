/*
 * Exception type derived from TotpException with no state of its own; message and cause pass to
 * the parent constructors.
 */
package com.seldevel.ecx.mfa.totp.domain.login.error;

import com.seldevel.ecx.mfa.totp.domain.error.TotpException;

public class TotpTokenIncorrectException extends TotpException {

	private static final long serialVersionUID = 1L;

	public TotpTokenIncorrectException() {
	}

	public TotpTokenIncorrectException(String message, Throwable cause) {
		super(message, cause);
	}

	public TotpTokenIncorrectException(String message) {
		super(message);
	}

}
