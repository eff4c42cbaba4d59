package com.seldevel.ecx.mfa.totp.domain.secret.validation;

/**
 * The return type is void, so implementations report invalid input by throwing.
 */
public interface SecretValidator {

	/**
	 * Performs validation on the given secret {@link String} value.
	 */
	void validate(String value);
}
