/*
 * Outcome of mounting one VM: the version URL it came from, its original name, the new VM, and a
 * success flag.
 */
package com.seldevel.ecx.serviceprovider.vmmounter;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;

public interface VmMountInfo {

    public String             getVmVersionUrl();

    public String             getOriginalVmName();

    public HypervisorVirtualMachineDTO getNewVm();

    public boolean            isSuccess();

}
