package com.seldevel.ecx.api.hypervisor.resource.network;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorNetworkDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorNetworkResource extends BaseResourceSupport {
	// The network DTO's fields are written directly into this resource's JSON rather than nested
	// under "network".
	@JsonUnwrapped
	private HypervisorNetworkDTO network;

	private final String resourceType = "network";

	public HypervisorNetworkDTO getNetwork() {
		return network;
	}

	public void setNetwork(HypervisorNetworkDTO network) {
		this.network = network;
	}

	public String getResourceType() {
		return resourceType;
	}

	// setNetwork must be called first; with no network this throws NullPointerException.
	public String getId() {
		return network.getPrimaryKey();
	}
}
