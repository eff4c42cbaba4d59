/*
 * Registers, lists, fetches and unregisters proxies. It also downloads install or upgrade bundles
 * for a proxy address and version, given the server address and port; both downloads return a
 * String and may throw IOException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import java.io.IOException;
import java.util.List;

public interface ProxyClient {
    Proxy registerProxy(String name, String ipaddress, String description);
    List<Proxy> getProxies();
    Proxy getProxyById(Long proxyId);
    void unregisterProxy(String proxyId);
    public String downloadProxyBundle(String ipaddress, String version, String serverAddress, String serverPort)
			throws IOException;
    public String downloadUpgradeProxyBundle(String ipaddress, String version, String serverAddress, String serverPort)
			throws IOException;
}
