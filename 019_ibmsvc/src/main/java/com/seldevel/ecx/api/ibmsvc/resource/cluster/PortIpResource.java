package com.seldevel.ecx.api.ibmsvc.resource.cluster;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceSupport;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCPortIp;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class PortIpResource extends IBMSVCBaseResourceSupport {

	private final String resourceType = "portip";
	/**
	 * Puts the object's properties directly on this resource's JSON object instead of nesting
	 * them.
	 */
	@JsonUnwrapped
	private IBMSVCPortIp portIp;

	/**
	 * Throws NullPointerException if no object has been set.
	 */
	public String getName() {
		return portIp.getName();
	}

	public IBMSVCPortIp getPortIp() {
		return portIp;
	}

	public void setPortIp(IBMSVCPortIp portIp) {
		this.portIp = portIp;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}
