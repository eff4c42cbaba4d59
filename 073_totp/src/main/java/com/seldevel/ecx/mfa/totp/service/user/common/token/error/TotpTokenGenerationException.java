/*
 * Signals a failure while producing a TOTP token. Each constructor only passes its message and
 * cause on to TotpException.
 */
package com.seldevel.ecx.mfa.totp.service.user.common.token.error;

import com.seldevel.ecx.mfa.totp.domain.error.TotpException;

public class TotpTokenGenerationException
	extends TotpException {

	private static final long serialVersionUID = 1L;

	public TotpTokenGenerationException() {}

	public TotpTokenGenerationException(String message, Throwable cause) {
		super(message, cause);
	}

	public TotpTokenGenerationException(String message) {
		super(message);
	}

}
