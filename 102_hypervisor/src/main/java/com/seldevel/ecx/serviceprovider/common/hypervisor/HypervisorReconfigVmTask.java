package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Task that reconfigures a virtual machine. See hypervisor specific implementation
 */
public interface HypervisorReconfigVmTask extends HypervisorTask
{
	/**
	 * The VM this task reconfigures. Running state and progress come from HypervisorTask.
	 */
	HypervisorVirtualMachine getVirtualMachine();
}
