package com.seldevel.ecx.serviceprovider.proxymanager.type;

/**
 * Abstract base for destination details attached to a proxy request.
 */
public abstract class ProxyRequesterInfoDst {
}
