/*
 * Wraps one virtual disk DTO as a linked REST resource with a fixed "vdisk" type; its id comes
 * from the DTO's primary key, so setVdisk must run before getId.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes= {HypervisorVirtualDiskDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorVDiskResource extends BaseResourceSupport {
	
	// Jackson writes the DTO's properties inline at the resource's top level rather than under a
	// nested key.
	@JsonUnwrapped
	private HypervisorVirtualDiskDTO vdisk;
	
	private final String resourceType = "vdisk";

	public HypervisorVirtualDiskDTO getVdisk() {
		return vdisk;
	}

	public void setVdisk(HypervisorVirtualDiskDTO vdisk) {
		this.vdisk = vdisk;
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
	public String getId() {
		return vdisk.getPrimaryKey();
	}
}
