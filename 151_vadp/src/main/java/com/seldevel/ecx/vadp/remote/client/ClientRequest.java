/*
 * Describes how to reach a remote host: the address, which port kinds to use, the two ports and an
 * optional API token.
 */
package com.seldevel.ecx.vadp.remote.client;

import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;

import java.util.Optional;

public interface ClientRequest {
    String getIpAddress();
    boolean usePort();
    boolean useSecurePort();
    Integer getPort();
    Integer getSecurePort();
    Optional<ApiToken> getApiToken();
}
