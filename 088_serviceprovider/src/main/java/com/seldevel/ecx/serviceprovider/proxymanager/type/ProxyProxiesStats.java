package com.seldevel.ecx.serviceprovider.proxymanager.type;

/**
 * Abstract base for proxy statistics returned by the manager.
 */
public abstract class ProxyProxiesStats {

}
