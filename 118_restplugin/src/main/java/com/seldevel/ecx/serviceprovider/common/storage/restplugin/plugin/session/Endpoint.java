package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session;

/**
 * The storage a plugin session is opened for: its host name, address and port.
 */
public class Endpoint {
    private final String hostname;
    private final String address;
    private final int port;

    public Endpoint(String hostname, String address, int port) {
        this.hostname = hostname;
        this.address = address;
        this.port = port;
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
