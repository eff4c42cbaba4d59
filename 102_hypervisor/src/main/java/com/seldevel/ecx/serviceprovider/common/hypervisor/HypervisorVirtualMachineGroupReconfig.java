/*
 * Gathers a new name, unique ID and child configs through setters; reconfig returns the resulting
 * group.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.List;

public interface HypervisorVirtualMachineGroupReconfig {
	HypervisorVirtualMachineGroup reconfig();

	void setName(String name);

	void setUniqueId(String uniqueId);

	void setChildConfigs(List<HypervisorVirtualMachineGroup.ChildConfig> childConfigs);
}
