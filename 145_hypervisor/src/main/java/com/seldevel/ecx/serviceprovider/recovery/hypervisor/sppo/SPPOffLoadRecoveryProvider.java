/*
 * Restores a set of VMs, or runs a mount command for one disk, through external tools on a guest,
 * and returns the tool's exit code.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.SPPOffLoad;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Set;

public interface SPPOffLoadRecoveryProvider extends SPPOffLoad {
	/**
	 * Constant names here and in MountCommandType go into command lines exactly as written, so
	 * renaming one changes the argument the tool receives.
	 */
	enum RestoreType {
		noninstant, instantrestore, instantaccess, 
		vmfullcleanup, vmcleanup, mountcleanup
	}

	enum MountCommandType {
		add, view, del, dump
	}

	long restore( VeAndTsmConfig veAndTsmInfo, Set<SPPOffLoadVmInfo> vms, RestoreType restoreType, JobsessionContext jc);	
	
	long mount( VeAndTsmConfig veAndTsmInfo, SPPOffLoadVmDiskInfo vmDiskInfo, MountCommandType mountCommandType, JobsessionContext jc);
}
