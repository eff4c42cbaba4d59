/*
 * Builds an InstallerEndpoint by copying a host address, the identity's username and cleartext
 * password, and the public key's type, fingerprint and key bytes into a new object. The instance
 * method takes the host address from an InstallationRequest and delegates to the static overload,
 * so both paths fill the same fields.
 */
package com.seldevel.ecx.vadp.service.impl;

import com.seldevel.ecx.vadp.common.domain.InstallationRequest;
import com.seldevel.ecx.vadp.common.domain.key.PublicKey;
import com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint;

/**
 * Converts an InstallationRequest, PublicKey and VadpUserIdentity into an InstallerEndpoint.
 */
public class InstallerEndpointMapper {
    public InstallerEndpoint toEndpoint(
            InstallationRequest request,
            PublicKey key,
            VadpUserIdentity identity) {
        // A null request fails here with a NullPointerException. A null key or identity fails the
        // same way inside the static overload.
        return toEndpoint(request.getHostAddress(), key, identity);
    }

    public static InstallerEndpoint toEndpoint(
            final String hostAddress,
            final PublicKey key,
            final VadpUserIdentity identity) {
        final InstallerEndpoint installInfo = new InstallerEndpoint();
        installInfo.setHostAddress(hostAddress);
        installInfo.setUsername(identity.getUsername());
        installInfo.setPassword(identity.getCleartextPassword());
        installInfo.setKeyType(key.getType());
        installInfo.setKeyFingerprint(key.getFingerprint());
        installInfo.setKey(key.getKey());
        return installInfo;
    }
}
