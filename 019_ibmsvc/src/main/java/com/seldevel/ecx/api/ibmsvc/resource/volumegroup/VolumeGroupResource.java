package com.seldevel.ecx.api.ibmsvc.resource.volumegroup;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceSupport;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeGroup;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class VolumeGroupResource extends IBMSVCBaseResourceSupport {

	private final String resourceType = "volumegroup";
	/**
	 * Puts the object's properties directly on this resource's JSON object instead of nesting
	 * them.
	 */
	@JsonUnwrapped
	private IBMSVCVolumeGroup volumeGroup;

	/**
	 * Throws NullPointerException if no object has been set.
	 */
	public String getName() {
		return volumeGroup.getName();
	}

	public IBMSVCVolumeGroup getVolumeGroup() {
		return volumeGroup;
	}

	public void setVolumeGroup(IBMSVCVolumeGroup volumeGroup) {
		this.volumeGroup = volumeGroup;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}
