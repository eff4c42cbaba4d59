/*
 * Holds an immutable target address and port choice for requests made without credentials, so
 * getApiToken always returns empty. AuthenticatedClientRequest extends it to add a token.
 */
package com.seldevel.ecx.vadp.remote.client;

import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;

import java.util.Optional;

public class UnauthenticatedClientRequest implements ClientRequest {
    private final String ipAddress;
    private final boolean usePort;
    private final boolean useSecurePort;
    private final Integer port;
    private final Integer securePort;

    /**
     * @param usePort        use non-secure port?
     * @param useSecurePort  use secure port?
     * @param port           'unsecure' port
     * @param securePort     secure port
     */
    public UnauthenticatedClientRequest(
        String ipAddress, boolean usePort, boolean useSecurePort, Integer port, Integer securePort) {
        // No checks are made: the address may be null, both flags may be true or false together,
        // and either port may be null.
        this.ipAddress = ipAddress;
        this.usePort = usePort;
        this.useSecurePort = useSecurePort;
        this.port = port;
        this.securePort = securePort;
    }

    /**
     * @param port           secure port
     */
    public static UnauthenticatedClientRequest usingSecurePort(String ip, int port) {
        // Sets usePort to false and port to null, so only the secure port is selected; getPort
        // returns null for such requests.
        return new UnauthenticatedClientRequest(ip, false, true, null, port);
    }

    @Override
    public String getIpAddress() {
        return this.ipAddress;
    }

    @Override
    public boolean usePort() {
        return this.usePort;
    }

    @Override
    public boolean useSecurePort() {
        return this.useSecurePort;
    }

    @Override
    public Integer getPort() {
        return this.port;
    }

    @Override
    public Integer getSecurePort() {
        return this.securePort;
    }

    @Override
    public Optional<ApiToken> getApiToken() {
        // Always empty here; AuthenticatedClientRequest overrides this to return its token.
        return Optional.empty();
    }
}
