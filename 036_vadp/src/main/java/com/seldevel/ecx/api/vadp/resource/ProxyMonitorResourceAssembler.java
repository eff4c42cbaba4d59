/*
 * Builds a ProxyInfosResource by asking the given proxy service for its monitor info. A null
 * service throws NullPointerException, and a null info is stored as is.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyMonitorInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy;

public class ProxyMonitorResourceAssembler {
	
	public ProxyInfosResource getProxyInfos(VadpProxy vadpProxyService) {
		ProxyInfosResource resource = new ProxyInfosResource();
		VadpProxyMonitorInfo monitorInfo = vadpProxyService.getProxyMonitorInfo(); 
		resource.setMonitorInfo(monitorInfo);
		return resource;
	}
}
