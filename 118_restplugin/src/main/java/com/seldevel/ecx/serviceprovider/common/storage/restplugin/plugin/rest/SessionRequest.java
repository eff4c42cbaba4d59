/*
 * Request body built only by the from factory, which copies the host name, address and port of an
 * Endpoint; there are no setters, so the getters read back the values copied at creation.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Endpoint;

/**
 * Body of the plugin's session request: the storage endpoint the session is for.
 */
public class SessionRequest {
    private String hostname;
    private String address;
    private int port;

    /**
     * Copies the three values once; Endpoint's fields are final, so the copy and its source cannot
     * drift apart. A null endpoint throws NullPointerException at the first getter call.
     */
    public static SessionRequest from(Endpoint endpoint) {
        SessionRequest request = new SessionRequest();
        request.hostname = endpoint.getHostname();
        request.address = endpoint.getAddress();
        request.port = endpoint.getPort();
        return request;
    }

    public String getHostname() {
        return hostname;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
