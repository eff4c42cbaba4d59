/*
 * Represents a single VM configuration info resource. @JsonUnwrapped flattens the DTO's properties
 * into the top level of the JSON, next to the inherited links and a fixed resourceType.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVirtualMachineConfigInfoDTO.class,
		DTOProviderBaseIgnoreMixin.class })
public class HypervisorVmConfigInfoResource extends BaseResourceSupport {
	@JsonUnwrapped
	private HypervisorVirtualMachineConfigInfoDTO vmconfiginfo;
	// Set once at declaration and final, so every instance reports "vmconfiginfo" through
	// getResourceType.
	private final String resourceType = "vmconfiginfo";

	public HypervisorVirtualMachineConfigInfoDTO getVirtualMachineConfigInfo() {
		return vmconfiginfo;
	}

	public void setVirtualMachineConfigInfo(HypervisorVirtualMachineConfigInfoDTO vmconfiginfo) {
		this.vmconfiginfo = vmconfiginfo;
	}

	public String getResourceType() {
		return this.resourceType;
	}
}
