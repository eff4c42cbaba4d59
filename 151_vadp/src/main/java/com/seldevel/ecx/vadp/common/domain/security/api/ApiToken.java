package com.seldevel.ecx.vadp.common.domain.security.api;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Objects;

/**
 * The token a VADP proxy accepts on its REST calls; generated here and handed to the proxy's installer.
 */
public class ApiToken {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final int TOKEN_BYTES = 32;

	private final String value;

	public ApiToken(String value) {
		this.value = Objects.requireNonNull(value);
	}

	public static ApiToken generateRandom() {
		byte[] bytes = new byte[TOKEN_BYTES];
		RANDOM.nextBytes(bytes);
		return new ApiToken(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "****";
	}
}
