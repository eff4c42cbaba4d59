/*
 * Contract for the snapshot step of a hypervisor protection job. performBackup runs it for a
 * policy's VMs. The getters expose VMs and datastores grouped by hypervisor, the user-selected VMs
 * and the excluded VM names. runSnapScript handles scripts for backed-up VMs, with isPreSnap
 * choosing the pre- or post-snapshot run.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.Map;
import java.util.Set;

public interface SnapshotProvider
{
    /**
     * Application calls this method for performing Snapshot for the VMs of the given policy
     */
    public void performBackup(TaskContext taskContext, EndeavourPolicyDTO policy);

    public Map<HypervisorInfo, Set<HypervisorVmInfo>> getVmsToBackup();

    public Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> getDatastoresToBackup();

    public Set<AssociationObjectWrapper> getUserSelectedVms();

    public Set<String> getExcludedVms();

    boolean runSnapScript(TaskContext taskContext, 
		Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsBackedUp, boolean isPreSnap);

}
