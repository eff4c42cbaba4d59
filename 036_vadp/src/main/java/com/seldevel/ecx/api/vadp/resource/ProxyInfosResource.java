/*
 * Resource that wraps a proxy's monitor info. ProxyMonitorResourceAssembler fills it from the
 * proxy service, and the field stays null until it is set.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyMonitorInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class ProxyInfosResource extends BaseResourceSupport {
	
	private VadpProxyMonitorInfo monitorInfo;

	public VadpProxyMonitorInfo getMonitorInfo() {
		return monitorInfo;
	}

	public void setMonitorInfo(VadpProxyMonitorInfo monitorInfo) {
		this.monitorInfo = monitorInfo;
	}

	
}
