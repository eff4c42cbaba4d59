/*
 * Fetches a host's SSH public key over port 22 and wraps its type, fingerprint and key in a
 * PublicKey, or throws PublicKeyRetrieverConnectionException when no key comes back.
 */
package com.seldevel.ecx.vadp.common.domain.key;

import com.seldevel.ecx.ssh.SshUtils;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.error.key.PublicKeyRetrieverConnectionException;
import com.syncsort.dp.xsb.serviceprovider.commons.HostKeyUtils;

/**
 * Retrieves public key information from an SSH server on port number 22.
 * 
 *
 */
public class ProductionPublicKeyRetriever implements PublicKeyRetriever {

	private static final int SSH_PORT = 22;
	
	@Override
	public boolean isTofuEnabled(Vadp vadp) {
		
		// The vadp argument is not used; the answer comes from a global trust-on-first-use
		// setting.
		return HostKeyUtils.IsTrustOnFirstUseEnabled();
	}

	@SuppressWarnings("deprecation")
	@Override
	public PublicKey retrieve(String hostAddress) {
		
		SshUtils.ServerHostKey serverKey = SshUtils.getKey(hostAddress, SSH_PORT);
		// A null result is turned into an exception, so callers never receive a null key.
		if (serverKey == null)
			throw new PublicKeyRetrieverConnectionException();

		return new PublicKey(serverKey.getType(), serverKey.getKeyFingerprint(), serverKey.getKey());
	}
}
