package com.seldevel.ecx.vadp.common.domain.security.key;

import com.seldevel.ecx.vadp.common.domain.key.PublicKey;

/**
 * An object responsible for verifying a public key.
 * 
 */
public interface PublicKeyVerifier {
	/**
	 * Verifies a public key against the actual key owned by the host
	 * at the supplied host address.
	 * 
	 * @param hostAddress IP address or hostname of the entity to verify.
	 * @param key Public key to verify against.
	 * 
	 * @throws PublicKeyVerificationFailedException When key verification fails.
	 */
	void verify(String hostAddress, PublicKey key);
}
