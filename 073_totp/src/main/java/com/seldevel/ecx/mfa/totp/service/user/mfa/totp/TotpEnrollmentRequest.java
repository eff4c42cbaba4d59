package com.seldevel.ecx.mfa.totp.service.user.mfa.totp;

import java.util.Objects;

/**
 * Immutable holder of the secret submitted at enrollment. A null secret is rejected at
 * construction.
 */
public class TotpEnrollmentRequest {
	private final String secret;

	/**
	 * @param secret
	 *            A non-null Base32 encoded secret key
	 */
	public TotpEnrollmentRequest(String secret) {
		this.secret = Objects.requireNonNull(secret);
	}

	public String getSecret() {
		return secret;
	}
}
