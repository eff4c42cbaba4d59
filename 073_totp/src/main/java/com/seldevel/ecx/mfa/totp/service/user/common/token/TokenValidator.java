package com.seldevel.ecx.mfa.totp.service.user.common.token;

import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;

/**
 * Validates tokens during login.
 */
public interface TokenValidator {
	/**
	 * Determine if the token is valid based on the time and
	 * discrepancy limits and the Token generator.
	 * 
	 * @param secret is the secret.
	 * @param token is the actual token that the user provided.
	 * @return true if the token is valid given the period/discrepancy
	 * @throws NullPointerException if any of the given arguments are null.
	 */
	boolean isValid(Base32EncodedSecret secret, String token);
}
