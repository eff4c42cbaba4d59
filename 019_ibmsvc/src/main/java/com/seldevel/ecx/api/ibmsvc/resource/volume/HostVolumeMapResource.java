/*
 * Wraps one host-to-volume mapping as a resource of type "hostvolumemap" for JSON output. Unlike
 * the volume, MDisk and MDisk group resources, it defines no getName() of its own.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceSupport;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCHostVolumeMap;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class HostVolumeMapResource extends IBMSVCBaseResourceSupport {

	private final String resourceType = "hostvolumemap";
	/**
	 * Puts the mapping's properties directly on this resource's JSON object instead of nesting
	 * them.
	 */
	@JsonUnwrapped
	private IBMSVCHostVolumeMap hostVolumeMap;

	public IBMSVCHostVolumeMap getHostVolumeMap() {
		return hostVolumeMap;
	}

	public void setHostVolumeMap(IBMSVCHostVolumeMap hostVolumeMap) {
		this.hostVolumeMap = hostVolumeMap;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}
