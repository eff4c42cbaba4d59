/*
 * Common TOTP error type extending XSBException, with constructors taking no message, a message,
 * or a message plus cause, so callers can catch all TOTP failures together.
 */
package com.seldevel.ecx.mfa.totp.domain.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Base of the TOTP errors.
 */
public class TotpException extends XSBException {

	private static final long serialVersionUID = 1L;

	public TotpException() {
	}

	public TotpException(String message) {
		super(message);
	}

	public TotpException(String message, Throwable cause) {
		super(message, cause);
	}

}
