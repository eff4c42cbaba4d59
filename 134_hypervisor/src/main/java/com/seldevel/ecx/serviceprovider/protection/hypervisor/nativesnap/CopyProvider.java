/*
 * Declares what a copy provider bean must offer: a copy run for a task and policy, per-hypervisor
 * sets of VMs and of volume infos, and a snap-script run over VMs with a resume flag that returns
 * a boolean.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.Map;
import java.util.Set;

public interface CopyProvider {
	public void performCopy(final TaskContext taskContext, final EndeavourPolicyDTO ePolicy);

	public Map<HypervisorInfo, Set<HypervisorVmInfo>> getVmsToReplicate();

	public Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> getDatastoresToReplicate();
	
	public boolean runSnapScript(final TaskContext taskContext, final Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, final boolean resume);
}
