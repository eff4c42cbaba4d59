/*
 * Exception type derived from TotpException with no fields of its own; message and cause pass
 * straight to the parent constructors.
 */
package com.seldevel.ecx.mfa.totp.domain.enrollment.error;

import com.seldevel.ecx.mfa.totp.domain.error.TotpException;

public class TotpDisabledException extends TotpException {

	private static final long serialVersionUID = 1L;

	public TotpDisabledException() {
	}

	public TotpDisabledException(String message, Throwable cause) {
		super(message, cause);
	}

	public TotpDisabledException(String message) {
		super(message);
	}

}
