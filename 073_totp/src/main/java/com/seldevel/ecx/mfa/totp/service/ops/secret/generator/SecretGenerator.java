package com.seldevel.ecx.mfa.totp.service.ops.secret.generator;

import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;

/**
 * Generates secrets.
 */
public interface SecretGenerator {
	/**
	 * Generate a new secret.
	 * 
	 * @return a TOTP secret.
	 */
	Base32EncodedSecret generate();
}
