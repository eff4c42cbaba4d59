package com.seldevel.ecx.vadp.common.domain.key;

import com.seldevel.ecx.vadp.common.domain.Vadp;

/**
 * retrieve takes only an address, while isTofuEnabled receives the VADP so implementations can
 * decide per instance.
 */
public interface PublicKeyRetriever {
	
	/**
	 * Retrieves the remote server's public key.
	 *
	 * @param hostAddress - The host address from which to retrieve a public key.
	 * @return a {@link PublicKey}
	 */
	PublicKey retrieve(String hostAddress);
	
	/**
	 * Returns true if TOFU (Trust On First Use) is enabled for the client-side. 
	 *
	 * @return true if TOFU (Trust On First Use) is enabled for the client-side.
	 */
	boolean isTofuEnabled(Vadp vadp);
}
