/*
 * Creates a TOTP secret for a username. The username is checked, the SecretGenerator supplies a
 * Base32EncodedSecret, and that secret is wrapped in a GeneratedTotpSecret. The wrapper also holds
 * the username, the configuration and the URL generator. Nothing is stored here, and each call
 * asks the generator for a new secret.
 */
package com.seldevel.ecx.mfa.totp.service.defaults.ops;

import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;
import com.seldevel.ecx.mfa.totp.domain.secret.GeneratedTotpSecret;
import com.seldevel.ecx.mfa.totp.domain.secret.TotpSecret;
import com.seldevel.ecx.mfa.totp.domain.secret.url.SecretUrlGenerator;
import com.seldevel.ecx.mfa.totp.service.TotpSecretOperations;
import com.seldevel.ecx.mfa.totp.service.config.TotpConfiguration;
import com.seldevel.ecx.mfa.totp.service.ops.secret.generator.SecretGenerator;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import static java.util.Objects.requireNonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultTotpSecretOperations implements TotpSecretOperations {
	private final SecretGenerator generator;
	private final SecretUrlGenerator urlGenerator;
	private final TotpConfiguration config;

	@Autowired
	public DefaultTotpSecretOperations(TotpConfiguration config, SecretGenerator generator,
			SecretUrlGenerator urlGenerator) {
		this.config = requireNonNull(config);
		this.generator = requireNonNull(generator);
		this.urlGenerator = requireNonNull(urlGenerator);
	}

	@Override
	public TotpSecret generate(String username) {
		// The username is checked with requireNonBlank before the generator is called, so rejected
		// input never reaches the generator.
		InputUtils.requireNonBlank(username);

		Base32EncodedSecret secret = generator.generate();

		// The wrapper is handed the configuration and the URL generator together with the secret.
		return new GeneratedTotpSecret(username, config, secret, urlGenerator);
	}
}
