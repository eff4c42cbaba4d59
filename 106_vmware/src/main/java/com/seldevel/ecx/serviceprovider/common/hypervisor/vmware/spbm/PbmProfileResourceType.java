package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

/**
 * The kind of resource storage policies are asked for (STORAGE).
 */
public class PbmProfileResourceType extends DynamicData {

	public String resourceType;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}
