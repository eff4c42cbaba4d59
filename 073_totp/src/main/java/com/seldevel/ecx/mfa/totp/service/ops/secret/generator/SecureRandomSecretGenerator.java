/*
 * Makes secrets by filling a byte array of the configured length from a shared SecureRandom and
 * encoding it with Base32EncodedSecret.fromUnencoded. The length is read from the configuration on
 * each call rather than cached.
 */
package com.seldevel.ecx.mfa.totp.service.ops.secret.generator;

import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;
import com.seldevel.ecx.mfa.totp.service.config.TotpConfiguration;

import java.security.SecureRandom;

import static java.util.Objects.requireNonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SecureRandomSecretGenerator implements SecretGenerator {
	/**
	 * The SecureRandom is static and shared by all instances and threads. SecureRandom instances
	 * are safe for concurrent use.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final TotpConfiguration config;

	@Autowired
	public SecureRandomSecretGenerator(TotpConfiguration config) {
		this.config = requireNonNull(config);
	}

	@Override
	public Base32EncodedSecret generate() {
		byte[] buffer = new byte[getByteLength()];

		RANDOM.nextBytes(buffer);

		return Base32EncodedSecret.fromUnencoded(buffer);
	}

	/**
	 * This method is final, so subclasses cannot change where the byte length comes from.
	 */
	protected final int getByteLength() {
		return config.getSecretLengthInBytes();
	}
}
