/*
 * Response model for a single VM. The VM DTO's fields are flattened into the top level, next to
 * optional configuration info, storage profile name lists, version copies and the fixed resource
 * type "vm". Links come from BaseResourceSupport.
 */
package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopyResource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = {HypervisorVirtualMachineDTO.class, DTOProviderBaseIgnoreMixin.class, HypervisorVirtualMachineConfigInfoDTO.class, DTOProviderBaseIgnoreMixin.class})
public class HypervisorVmResource extends BaseResourceSupport {
	
	// @JsonUnwrapped places the VM DTO's properties directly on this object instead of under a
	// "vm" key.
	@JsonUnwrapped
	private HypervisorVirtualMachineDTO vm;
	@ECJsonIgnoreNullValue
	private HypervisorVirtualMachineConfigInfoDTO config;
	// Constant, so each VM resource serializes its resourceType as "vm".
	private final String resourceType = "vm";
	// The two profile lists and the copies list have no logic here and stay null until set.
	private List<String> storageProfiles;
	private List<String> childStorageProfiles;
	private List<VersionCopyResource> copies;

	public HypervisorVirtualMachineDTO getVm() {
		return vm;
	}
	
	public void setVm(HypervisorVirtualMachineDTO vm) {
		this.vm = vm;
	}
	
	public HypervisorVirtualMachineConfigInfoDTO getConfig() {
		return config;
	}

	public void setConfig(HypervisorVirtualMachineConfigInfoDTO config) {
		this.config = config;
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
	public List<String> getStorageProfiles() {
		return storageProfiles;
	}

	public void setStorageProfiles(List<String> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}
	
	public List<String> getChildStorageProfiles() {
		return childStorageProfiles;
	}

	public void setChildStorageProfiles(List<String> childStorageProfiles) {
		this.childStorageProfiles = childStorageProfiles;
	}

	// Derived from the VM DTO's primary key rather than stored, so it throws NullPointerException
	// if vm has not been set.
	public String getId() {
		return vm.getPrimaryKey();
	}

	public List<VersionCopyResource> getCopies() {
		return copies;
	}

	public void setCopies(List<VersionCopyResource> copies) {
		this.copies = copies;
	}
}
