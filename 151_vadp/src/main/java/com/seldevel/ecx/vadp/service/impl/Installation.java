package com.seldevel.ecx.vadp.service.impl;

import com.seldevel.ecx.vadp.common.domain.Ping;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The installation details used internally when validating post-ping installations.
 */
public class Installation {
    private final String instanceId;
    private final String hostname;

    public static Installation fromPingResponse(String ip, Ping ping) {
        return new Installation(ping.getInstanceId(), ip);
    }

    private Installation(String instanceId, String ip) {
        this.instanceId = instanceId;
        // The hostname is resolved once, at construction, so the lookup runs every time an
        // Installation is created.
        this.hostname = findHostname(ip);
    }

    private static String findHostname(String ip) {
        try {
            // A null IP yields a null hostname rather than an exception.
            if (ip == null) {
                return null;
            }

            // A reverse lookup that fails here returns the textual IP rather than throwing.
            return InetAddress.getByName(ip).getHostName();
        } catch (final UnknownHostException ex) {
            // If we cannot resolve the hostname, return the given IP address instead
            return ip;
        }
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getHostname() {
        return hostname;
    }
}
