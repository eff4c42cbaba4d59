package com.seldevel.ecx.serviceprovider.proxymanager.type;

/**
 * Abstract base for statistics about proxy requesters.
 */
public abstract class ProxyRequestersStats {

}
