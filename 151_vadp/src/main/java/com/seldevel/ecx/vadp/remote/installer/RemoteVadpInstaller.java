package com.seldevel.ecx.vadp.remote.installer;

import com.seldevel.ecx.vadp.common.domain.InstallerResult;
import com.seldevel.ecx.vadp.common.domain.Version;
import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;

import java.util.Optional;

/**
 * This interface handles the VADP installer tasks on remote targets.
 */
public interface RemoteVadpInstaller {
    // Installs VADP to an endpoint.
    public InstallerResult install(InstallerEndpoint endpoint, ApiToken token);

    // Updates VADP on a remote endpoint.
    public InstallerResult update(InstallerEndpoint endpoint, ApiToken token);

    // Returns the version of VADP installed on the endpoint.
    public InstallerResult getVersion(InstallerEndpoint endpoint);

    // Uninstalls the VADP from a remote endpoint.
    public InstallerResult uninstall(InstallerEndpoint endpoint);

    // Find the Version Information in the Installer itself.
    public Optional<Version> findInstallerVersion();

    // Checks the connection to remote target for installation
    public void testConnection(InstallerEndpoint endpoint);
}
