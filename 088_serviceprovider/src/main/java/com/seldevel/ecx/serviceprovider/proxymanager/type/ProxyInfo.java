package com.seldevel.ecx.serviceprovider.proxymanager.type;

/**
 * A proxy the proxy manager hands to requesters; each proxy type (VADP: VadpProxyInfo) adds its own details.
 */
public abstract class ProxyInfo {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
