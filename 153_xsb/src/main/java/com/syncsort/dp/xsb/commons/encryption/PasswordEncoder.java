/*
 * Hashes passwords with one shared BCrypt encoder and checks a plain password against a stored
 * hash; a null password gives a null hash, and null on either side fails the match.
 */
package com.syncsort.dp.xsb.commons.encryption;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * One-way hashing of user passwords (BCrypt).
 */
public final class PasswordEncoder {

	private static final BCryptPasswordEncoder ENCODER = new BCryptPasswordEncoder();

	private PasswordEncoder() {
	}

	public static String encodePassword(String password) {
		return password == null ? null : ENCODER.encode(password);
	}

	public static boolean matches(String password, String encodedPassword) {
		return password != null && encodedPassword != null && ENCODER.matches(password, encodedPassword);
	}
}
