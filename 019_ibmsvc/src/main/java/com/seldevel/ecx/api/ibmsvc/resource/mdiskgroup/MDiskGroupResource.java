package com.seldevel.ecx.api.ibmsvc.resource.mdiskgroup;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceSupport;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMDiskGroup;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class MDiskGroupResource extends IBMSVCBaseResourceSupport {

	private final String resourceType = "mdiskgroup";
	/**
	 * Puts the object's properties directly on this resource's JSON object instead of nesting
	 * them.
	 */
	@JsonUnwrapped
	private IBMSVCMDiskGroup mdiskGroup;

	/**
	 * Throws NullPointerException if no object has been set.
	 */
	public String getName() {
		return mdiskGroup.getName();
	}

	public IBMSVCMDiskGroup getMdiskGroup() {
		return mdiskGroup;
	}

	public void setMdiskGroup(IBMSVCMDiskGroup mdiskGroup) {
		this.mdiskGroup = mdiskGroup;
	}

	@Override
	public String getResourceType() {
		return resourceType;
	}
}
