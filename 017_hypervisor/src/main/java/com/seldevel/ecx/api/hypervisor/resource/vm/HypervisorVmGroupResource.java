/*
 * Response model for a single VM group. The group DTO's fields appear at the top level of the
 * JSON, alongside a list of storage profile names and the fixed resource type. Links come from
 * BaseResourceSupport.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVirtualMachineGroupDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorVmGroupResource extends BaseResourceSupport {
	
	// @JsonUnwrapped writes the DTO's properties directly into this object instead of nesting them
	// under a "group" key.
	@JsonUnwrapped
	private HypervisorVirtualMachineGroupDTO group;
	// Stays null unless set; the assembler fills it only when a fromParam is given and the group
	// is not a version.
	private List<String> storageProfiles;
	// Constant, so every serialized group reports its resourceType as "vmgroup".
	private final String resourceType = "vmgroup";
	
	public HypervisorVirtualMachineGroupDTO getGroup() {
		return group;
	}
	
	public void setGroup(HypervisorVirtualMachineGroupDTO group) {
		this.group = group;
	}

	public List<String> getStorageProfiles() {
		return storageProfiles;
	}

	public void setStorageProfiles(List<String> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}
	
	public String getResourceType() {
		return resourceType;
	}
}
