/*
 * Contract pairing an algorithm name with the name of the MAC algorithm it maps to.
 */
package com.seldevel.ecx.mfa.totp.domain;

public interface HashAlgorithm {
	String getMacAlgorithm(); // e.g. HmacSHA1
	String name();
}
