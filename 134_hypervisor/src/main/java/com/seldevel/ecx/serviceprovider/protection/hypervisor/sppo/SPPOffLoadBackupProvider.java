/*
 * Offload backup contract: backup runs one backup of the given VMs with the given configuration
 * and job context, full when isFull is true, and returns a long result code.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.SPPOffLoad;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Set;

public interface SPPOffLoadBackupProvider extends SPPOffLoad {

    long backup(VeAndTsmConfig conf, Set<HypervisorVmInfo> vms, boolean isFull, JobsessionContext jc);

}
