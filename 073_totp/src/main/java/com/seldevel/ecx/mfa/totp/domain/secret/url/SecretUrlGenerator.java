package com.seldevel.ecx.mfa.totp.domain.secret.url;

import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;
import com.seldevel.ecx.mfa.totp.service.config.TotpConfiguration;

/**
 * Builds a URL string for a secret from a label, the TOTP configuration and the Base32 secret.
 */
public interface SecretUrlGenerator {
	
	String generate(String label, TotpConfiguration config, Base32EncodedSecret secret);

}
