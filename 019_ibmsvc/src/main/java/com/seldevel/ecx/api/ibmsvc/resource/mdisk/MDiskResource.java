package com.seldevel.ecx.api.ibmsvc.resource.mdisk;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceSupport;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDisk;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class MDiskResource extends IBMSVCBaseResourceSupport {

	private final String resourceType = "mdisk";
	/**
	 * Puts the object's properties directly on this resource's JSON object instead of nesting
	 * them.
	 */
	@JsonUnwrapped
	private IBMSVCMDisk mdisk;

	/**
	 * Throws NullPointerException if no object has been set.
	 */
	public String getName() {
		return mdisk.getName();
	}

	public IBMSVCMDisk getMdisk() {
		return mdisk;
	}

	public void setMdisk(IBMSVCMDisk mdisk) {
		this.mdisk = mdisk;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}
