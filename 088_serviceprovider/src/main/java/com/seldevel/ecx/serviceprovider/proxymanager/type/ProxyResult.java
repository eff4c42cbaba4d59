package com.seldevel.ecx.serviceprovider.proxymanager.type;

/**
 * Pairs the proxy given to a request, if any, with the status that explains its current state.
 */
public class ProxyResult {

	private final ProxyInfo proxy;
	private final ProxyRequestStatus status;

	public ProxyResult(ProxyInfo proxy, ProxyRequestStatus status) {
		this.proxy = proxy;
		this.status = status;
	}

	public ProxyInfo getProxy() {
		return proxy;
	}

	public ProxyRequestStatus getStatus() {
		return status;
	}

}
