/*
 * Immutable pair of a username and a secret string; a null for either argument fails construction
 * with NullPointerException.
 */
package com.seldevel.ecx.mfa.totp.domain.enrollment;

import java.util.Objects;

public class EnrollmentRequest {

	private final String username;
	private final String secret;
	
	public EnrollmentRequest(String username, String secret) {
		this.username = Objects.requireNonNull(username);
		this.secret = Objects.requireNonNull(secret);
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getSecret() {
		return secret;
	}
	
}
