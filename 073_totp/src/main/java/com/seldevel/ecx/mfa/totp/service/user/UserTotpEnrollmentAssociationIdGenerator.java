package com.seldevel.ecx.mfa.totp.service.user;

/**
 * Generates association identifiers for allowing verifier apps to associate the
 * user's account with a particular code.
 */
public interface UserTotpEnrollmentAssociationIdGenerator {
	/**
	 * Generates an association ID for the provided User name.
	 * 
	 * @param username
	 *            is the User name.
	 * @return an identifier that describes the User towards a verifier.
	 */
	String generateId(String username);
}
