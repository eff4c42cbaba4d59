package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVirtualNicDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorVNicResource extends BaseResourceSupport {
	// The vNIC DTO's fields are written directly into this resource's JSON rather than nested
	// under "vnic".
	@JsonUnwrapped
	private HypervisorVirtualNicDTO vnic;

	private final String resourceType = "vnic";

	public HypervisorVirtualNicDTO getVnic() {
		return vnic;
	}

	public void setVnic(HypervisorVirtualNicDTO vnic) {
		this.vnic = vnic;
	}

	public String getResourceType() {
		return resourceType;
	}

	// setVnic must be called first; with no vNIC this throws NullPointerException.
	public String getId() {
		return vnic.getPrimaryKey();
	}
}
