/*
 * Computes a one-time token from a Base32 secret and a time-step counter. The counter is hashed
 * with the MAC the configuration names, four bytes are picked from the hash, and the resulting
 * number is reduced to the configured digit count and left-padded with zeros.
 */
package com.seldevel.ecx.mfa.totp.service.user.common.token.defaults;

import static java.util.Objects.requireNonNull;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;
import com.seldevel.ecx.mfa.totp.domain.token.Token;
import com.seldevel.ecx.mfa.totp.service.config.TotpConfiguration;
import com.seldevel.ecx.mfa.totp.service.user.common.token.TokenGenerator;
import com.seldevel.ecx.mfa.totp.service.user.common.token.error.TotpTokenGenerationException;

import org.springframework.stereotype.Component;

/**
 * RFC 6238 token: HMAC of the time step with the configured hash, dynamically truncated (RFC 4226)
 * to the configured number of digits.
 */
@Component
public class HmacTokenGenerator implements TokenGenerator {
	private final TotpConfiguration config;

	public HmacTokenGenerator(TotpConfiguration config) {
		this.config = requireNonNull(config);
	}

	@Override
	public Token generate(Base32EncodedSecret secret, long currentStep) {
		String algorithm = config.getHashAlgorithm().getMacAlgorithm();
		byte[] hash;
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(secret.asDecodedBytes(), algorithm));
			// ByteBuffer writes the counter as 8 big-endian bytes, so step 1 becomes seven zero
			// bytes followed by 0x01.
			hash = mac.doFinal(ByteBuffer.allocate(8).putLong(currentStep).array());
		} catch (GeneralSecurityException e) {
			// An unknown algorithm or an unusable key both raise GeneralSecurityException and
			// reach the caller as TotpTokenGenerationException with the cause kept.
			throw new TotpTokenGenerationException("Cannot generate TOTP token with " + algorithm + ".", e);
		}
		// The low four bits of the last byte give an offset from 0 to 15, so offset+3 stays inside
		// any hash of at least 19 bytes.
		int offset = hash[hash.length - 1] & 0xf;
		// Masking the first byte with 0x7f clears the sign bit, so binary is never negative and
		// neither is the remainder below.
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		int digits = config.getTokenDigits();
		// With 6 digits, binary 1234567890 gives 567890, and a remainder of 4321 is padded to
		// 004321.
		String value = Integer.toString(binary % (int) Math.pow(10, digits));
		return new Token("0".repeat(digits - value.length()) + value);
	}
}
