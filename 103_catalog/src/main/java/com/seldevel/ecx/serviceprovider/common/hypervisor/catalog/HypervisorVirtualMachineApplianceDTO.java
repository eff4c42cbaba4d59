/*
 * Extends the VM catalog DTO: copyFields shallow-copies every field of a given VM DTO into this
 * instance, and unknown JSON properties are ignored.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.springframework.util.ReflectionUtils;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HypervisorVirtualMachineApplianceDTO extends HypervisorVirtualMachineDTO {
	public void copyFields(HypervisorVirtualMachineDTO vmDTO){
		ReflectionUtils.shallowCopyFieldState(vmDTO, this);
	}
}
