package com.seldevel.ecx.api.ibmsvc.resource.host;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceSupport;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHost;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class HostResource extends IBMSVCBaseResourceSupport {

	private final String resourceType = "host";
	/**
	 * Puts the object's properties directly on this resource's JSON object instead of nesting
	 * them.
	 */
	@JsonUnwrapped
	private IBMSVCHost host;

	/**
	 * Throws NullPointerException if no object has been set.
	 */
	public String getName() {
		return host.getName();
	}

	public IBMSVCHost getHost() {
		return host;
	}

	public void setHost(IBMSVCHost host) {
		this.host = host;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}
