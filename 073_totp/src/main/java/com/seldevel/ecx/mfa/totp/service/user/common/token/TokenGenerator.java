package com.seldevel.ecx.mfa.totp.service.user.common.token;

import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;
import com.seldevel.ecx.mfa.totp.domain.token.Token;

/**
 * Generates tokens based on a secret and a current timestamp chunk.
 */
public interface TokenGenerator {
	/**
	 * Generates a token for the step and secret provided.
	 * 
	 * @param secret is the secret.
	 * @param currentStep is the current time step, which is a division of the current
	 *                    time by a time period.
	 * @return The generated token.
	 */
	Token generate(Base32EncodedSecret secret, long currentStep);
}
