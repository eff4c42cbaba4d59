package com.seldevel.ecx.serviceprovider.proxymanager.type;

/**
 * Abstract base for source details attached to a proxy request.
 */
public abstract class ProxyRequesterInfoSrc {	
}
