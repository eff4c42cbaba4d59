/*
 * Builds an otpauth key URI string from a label, the TOTP configuration and an encoded secret. It
 * keeps no state of its own and reads the configuration on every call.
 */
package com.seldevel.ecx.mfa.totp.domain.secret.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;
import com.seldevel.ecx.mfa.totp.service.config.TotpConfiguration;

import org.springframework.stereotype.Component;

/**
 * Builds the otpauth:// key URI that authenticator apps read: issuer:label, secret, issuer, algorithm,
 * digits and period from the configuration.
 */
@Component
public class KeyUriSecretUrlGenerator implements SecretUrlGenerator {

	@Override
	public String generate(String label, TotpConfiguration config, Base32EncodedSecret secret) {
		// The issuer is encoded once and used both in the path prefix and in the issuer parameter,
		// so the two always match.
		String issuer = encode(config.getSecretIssuer());
		return "otpauth://totp/" + issuer + ":" + encode(label)
				+ "?secret=" + secret.asEncodedString()
				+ "&issuer=" + issuer
				+ "&algorithm=" + config.getHashAlgorithm().name()
				+ "&digits=" + config.getTokenDigits()
				+ "&period=" + config.getTokenTimePeriod();
	}

	private static String encode(String value) {
		// URLEncoder produces form encoding, in which a space becomes '+'; replacing it with %20
		// gives URI-style escaping, e.g. 'My Org' becomes 'My%20Org'.
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
