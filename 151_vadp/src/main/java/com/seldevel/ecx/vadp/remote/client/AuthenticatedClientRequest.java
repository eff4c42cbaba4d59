package com.seldevel.ecx.vadp.remote.client;

import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;

import java.util.Optional;

public class AuthenticatedClientRequest extends UnauthenticatedClientRequest {
    private final ApiToken apiToken;

    /**
     * @param usePort        use non-secure port?
     * @param useSecurePort  use secure port?
     * @param port           'unsecure' port
     * @param securePort     secure port
     */
    public AuthenticatedClientRequest(
        String ipAddress, boolean usePort, boolean useSecurePort, Integer port, Integer securePort, ApiToken token) {
        super(ipAddress, usePort, useSecurePort, port, securePort);
        this.apiToken = token;
    }

    /**
     * @param useSecurePort  use secure port?
     * @param port           'unsecure' port
     * @param securePort     secure port
     */
    public AuthenticatedClientRequest(
        String ipAddress, boolean useSecurePort, Integer port, Integer securePort, ApiToken token) {
        // The non-secure port is used exactly when the secure port is not, so only one port is
        // ever selected.
        this(ipAddress, !useSecurePort, useSecurePort, port, securePort, token);
    }

    /**
     * @param port           secure port
     */
    public static AuthenticatedClientRequest usingSecurePort(String ip, int port, ApiToken token) {
        // No non-secure port is given. This works because usePort is false, so the null port is
        // never selected.
        return new AuthenticatedClientRequest(ip, true, null, port, token);
    }

    @Override
    public Optional<ApiToken> getApiToken() {
        // The token may be null from either constructor, which gives an empty Optional.
        return Optional.ofNullable(this.apiToken);
    }
}
