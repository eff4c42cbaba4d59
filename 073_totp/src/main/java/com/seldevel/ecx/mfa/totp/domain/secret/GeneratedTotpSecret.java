/*
 * Holds a label, an encoded secret, a TOTP configuration and a URL generator, and answers
 * TotpSecret queries from them. The issuer comes from the configuration and the URL from the
 * generator, both computed at call time rather than stored.
 */
package com.seldevel.ecx.mfa.totp.domain.secret;

import com.seldevel.ecx.mfa.totp.domain.secret.url.SecretUrlGenerator;
import com.seldevel.ecx.mfa.totp.service.config.TotpConfiguration;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.util.Objects;

public class GeneratedTotpSecret implements TotpSecret {

	private final String label;

	private final TotpConfiguration config;

	private final Base32EncodedSecret secret;
	
	private final SecretUrlGenerator urlGenerator;
	
	
	public GeneratedTotpSecret(
			String label,
			TotpConfiguration config,
			Base32EncodedSecret secret,
			SecretUrlGenerator urlGenerator) {
		
		// Unlike the other arguments, the label is also checked for blankness, not only null.
		this.label = InputUtils.requireNonBlank(label);
		this.config = Objects.requireNonNull(config);
		this.secret = Objects.requireNonNull(secret);
		this.urlGenerator = Objects.requireNonNull(urlGenerator);
	}
	
	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getIssuer() {
		// Read from the configuration on every call, so a changed issuer shows up without
		// rebuilding this object.
		return config.getSecretIssuer();
	}

	@Override
	public Base32EncodedSecret getSecret() {
		return secret;
	}

	@Override
	public String getBase32EncodedSecret() {
		// Re-encodes the held bytes to Base32 on each call.
		return secret.asEncodedString();
	}

	@Override
	public String getSecretUrl() {
		// Generated on each invocation from the current TOTP configuration
		return urlGenerator.generate(label, config, secret);
	}

}
