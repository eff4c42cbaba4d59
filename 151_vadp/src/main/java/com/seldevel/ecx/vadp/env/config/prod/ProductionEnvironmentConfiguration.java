/*
 * Supplies the environment settings from Spring property placeholders that are injected once at
 * construction, and returns each through a plain getter. The RabbitMQ host is the only value
 * computed on demand. It reads the server IP preference from a PreferenceService obtained fresh
 * from the factory on each call, and falls back to an environment variable whose name is
 * configured. The client settings are exposed through an inner class that reads the outer
 * instance's header key.
 */
package com.seldevel.ecx.vadp.env.config.prod;

import com.seldevel.ecx.vadp.common.error.SppServerIpPreferenceIsEmptyException;
import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class ProductionEnvironmentConfiguration implements EnvironmentConfiguration {
    private static final Logger logger = LoggerFactory.getLogger(ProductionEnvironmentConfiguration.class);

    /**
     * Preference key consulted first by getRabbitMqServerHost; it is package-private, so code in
     * the same package can refer to it.
     */
    static final String SPP_SERVER_IP_PREFERENCE = "pref.general.sppserverip";

    private final PreferenceServiceFactory preferenceServiceFactory;
    private final String localInstallerDirectory;
    private final String installerVersionCommand;
    private final String installCommand;
    private final String updateCommand;
    private final String versionCommand;
    private final String uninstallCommand;
    private final int remotePort;
    private final int maxRetryCount;
    private final long retryIntervalInMs;
    /**
     * Holds the name of an environment variable, not a host; a null name makes
     * getRabbitMqServerHost return empty without any lookup.
     */
    private final String rabbitMqServerHostEnvVarKey;
    private final String apiTokenHeaderKey;
    private final int reachableTestTimeout;

    /**
     * Only the factory is checked for null here; every property value is stored exactly as Spring
     * resolved it.
     */
    @Autowired
    public ProductionEnvironmentConfiguration(
        PreferenceServiceFactory preferenceServiceFactory,
        @Value("${vadp.installer.installer.directory}") String localInstallerDirectory,
        @Value("${vadp.installer.command.local.version}") String installerVersionCommand,
        @Value("${vadp.installer.command.remote.install}") String installCommand,
        @Value("${vadp.installer.command.remote.update}") String updateCommand,
        @Value("${vadp.installer.command.remote.version}") String versionCommand,
        @Value("${vadp.installer.command.remote.uninstall}") String uninstallCommand,
        @Value("${vadp.remote.port}") int remotePort,
        @Value("${vadp.registration.ping.retry.max}") int maxRetryCount,
        @Value("${vadp.registration.ping.retry.intervalInMs}") long retryIntervalInMs,
        @Value("${vadp.installer.env.key.rabbitMqServerHost}") String rabbitMqServerHostEnvVarKey,
        @Value("${vadp.client.headers.key.api-token}") String apiTokenHeaderKey,
        @Value("${vadp.reachableTest.timeoutInMs}") int reachableTestTimeout) {
        super();

        this.preferenceServiceFactory = Objects.requireNonNull(preferenceServiceFactory);
        this.localInstallerDirectory = localInstallerDirectory;
        this.installerVersionCommand = installerVersionCommand;
        this.installCommand = installCommand;
        this.updateCommand = updateCommand;
        this.versionCommand = versionCommand;
        this.uninstallCommand = uninstallCommand;
        this.remotePort = remotePort;
        this.maxRetryCount = maxRetryCount;
        this.retryIntervalInMs = retryIntervalInMs;
        this.rabbitMqServerHostEnvVarKey = rabbitMqServerHostEnvVarKey;
        this.apiTokenHeaderKey = apiTokenHeaderKey;
        this.reachableTestTimeout = reachableTestTimeout;
    }

    @Override
    public String getInstallerDirectory() {
        return this.localInstallerDirectory;
    }

    @Override
    public String getInstallCommand() {
        return this.installCommand;
    }

    @Override
    public String getUpdateCommand() {
        return this.updateCommand;
    }

    @Override
    public String getVersionCommand() {
        return this.versionCommand;
    }

    @Override
    public String getUninstallCommand() {
        return this.uninstallCommand;
    }

    @Override
    public String getInstallerVersionCommand() {
        return this.installerVersionCommand;
    }

    @Override
    public int getRemotePort() {
        return this.remotePort;
    }

    @Override
    public int getRegistrationPingRetryCount() {
        return this.maxRetryCount;
    }

    @Override
    public long getRegistrationPingRetryIntervalInMs() {
        return this.retryIntervalInMs;
    }

    /**
     * As a non-static inner class, it reads apiTokenHeaderKey from the enclosing instance instead
     * of holding its own copy.
     */
    private class ProductionClientEnvironmentConfiguration implements ClientEnvironmentConfiguration {

        @Override
        public String getApiTokenHeaderKey() {
            return apiTokenHeaderKey;
        }
    }

    @Override
    public ClientEnvironmentConfiguration client() {
        // Returns a new wrapper on each call; every wrapper reads the same outer field, so the
        // results agree.
        return new ProductionClientEnvironmentConfiguration();
    }

    @Override
    public int getReachableTestTimeout() {
        return this.reachableTestTimeout;
    }

    @Override
    public Optional<String> getRabbitMqServerHost() {
        if (rabbitMqServerHostEnvVarKey == null) {
            return Optional.empty();
        }
        String host = null;
        // Any exception from the factory, the service or the cast to String is logged and leaves
        // host null, which sends control to the environment variable fallback below.
        try {
            PreferenceService service = preferenceServiceFactory.getService();
            host = (String) service.getValue(SPP_SERVER_IP_PREFERENCE);
        } catch (Exception e) {
            logger.error(
                "Error occurred while attempting to retrieve {} preference.", SPP_SERVER_IP_PREFERENCE, e
            );
        }
        if (host == null) {
            host = System.getenv(rabbitMqServerHostEnvVarKey);
        } else if (host.isEmpty()) {
            // The method declares no throws clause, so this exception is unchecked and goes to the
            // caller with no fallback.
            throw new SppServerIpPreferenceIsEmptyException();
        }
        return Optional.ofNullable(host);
    }
}
