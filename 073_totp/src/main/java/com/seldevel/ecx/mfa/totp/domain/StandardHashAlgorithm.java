/*
 * Fixed set of hash algorithms, each naming its MAC by prefixing "Hmac" to its constant name, with
 * lookup by name and a listing of all names.
 */
package com.seldevel.ecx.mfa.totp.domain;

import com.seldevel.ecx.mfa.totp.domain.error.InvalidHashAlgorithmException;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum StandardHashAlgorithm implements HashAlgorithm {
	SHA1,
	SHA256,
	SHA512;

	
	/**
	 * Matches names case-insensitively, so "sha256" yields SHA256; a null or unknown name matches
	 * nothing and raises InvalidHashAlgorithmException.
	 */
	public static HashAlgorithm convert(String algorithm) {
		for (StandardHashAlgorithm value : values()) {
			if (value.name().equalsIgnoreCase(algorithm)) {
				return value;
			}
		}
		
		throw new InvalidHashAlgorithmException("Invalid TOTP hash algorithm: " + algorithm + ".");
	}
	
	
	/**
	 * Returns the constant names in declaration order: SHA1, SHA256, SHA512.
	 */
	public static List<String> getValueNames() {
		return Stream.of(values())
						.map(StandardHashAlgorithm::name)
						.collect(Collectors.toList());
	}
	

	@Override
	public String getMacAlgorithm() {
		// Produces the javax.crypto Mac name, e.g. SHA256 gives "HmacSHA256".
		return "Hmac" + this.name();
	}

}
