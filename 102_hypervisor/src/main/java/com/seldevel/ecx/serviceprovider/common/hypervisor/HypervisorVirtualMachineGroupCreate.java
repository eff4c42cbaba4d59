/*
 * Builder-style interface: callers set the name, folder, group, resource pool and unique ID, then
 * call create for the new group.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

public interface HypervisorVirtualMachineGroupCreate {
	void setName(String name);

	void setFolder(HypervisorFolder folder);

	void setVirtualMachineGroup(HypervisorVirtualMachineGroup virtualMachineGroup);

	void setResourcePool(HypervisorResourcePool resourcePool);

	void setUniqueId(String uniqueId);

	HypervisorVirtualMachineGroup create();
}
