/*
 * Wraps one HypervisorScsiDiskDTO as a REST resource. @JsonUnwrapped merges the DTO's fields into
 * the resource JSON beside the links, and getResourceType reports the fixed type "sdisk".
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {HypervisorScsiDiskDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorSDiskResource extends BaseResourceSupport {

	@JsonUnwrapped
	private HypervisorScsiDiskDTO sdisk;

	// Has no setter, so every instance reports "sdisk" as its type.
	private final String resourceType = "sdisk";

	/**
	 * @return the sdisk
	 */
	public HypervisorScsiDiskDTO getSdisk() {
		return sdisk;
	}


	/**
	 * @param sdisk the sdisk to set
	 */
	public void setSdisk(HypervisorScsiDiskDTO sdisk) {
		this.sdisk = sdisk;
	}


	public String getResourceType() {
		return resourceType;
	}



}
