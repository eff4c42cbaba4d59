/*
 * Exposes the installer commands, remote port, registration ping retry settings, reachability
 * timeout and optional RabbitMQ host, plus the client's API token header key through a nested
 * interface.
 */
package com.seldevel.ecx.vadp.env.config;

import java.util.Optional;

public interface EnvironmentConfiguration {
    String getInstallerDirectory();

    String getUninstallCommand();

    String getVersionCommand();

    String getUpdateCommand();

    String getInstallCommand();

    String getInstallerVersionCommand();

    int getRemotePort();

    int getRegistrationPingRetryCount();

    long getRegistrationPingRetryIntervalInMs();

    ClientEnvironmentConfiguration client();

    int getReachableTestTimeout();

    Optional<String> getRabbitMqServerHost();

    interface ClientEnvironmentConfiguration {
        String getApiTokenHeaderKey();
    }
}
