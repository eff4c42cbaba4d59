/*
 * Wraps the list of protected VM resources that the protected VMs assembler produces as one
 * response body. The no-argument constructor leaves the list null until setVms is called.
 */
package com.seldevel.ecx.api.hypervisor.resource.protection;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

public class HypervisorProtectedVmsResource extends BaseResourceSupport {

    private List<HypervisorProtectedVmResource> vms;

    public HypervisorProtectedVmsResource(List<HypervisorProtectedVmResource> vms) {
        this.vms = vms;
    }

    public HypervisorProtectedVmsResource() {
    }

    public List<HypervisorProtectedVmResource> getVms() {
        return vms;
    }

    public void setVms(List<HypervisorProtectedVmResource> vms) {
        this.vms = vms;
    }
    
    
}
