/*
 * Restore variant of the disk-mount step that creates new virtual disks on the target VM instead
 * of attaching existing disk files. It reuses the parent's mount flow and only changes how each
 * disk's add request is built, adding create-new, format, capacity, volume, config path and a
 * generated file name; it runs only for streaming jobs and has no pre-mount work.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig.AddDiskInfo.Builder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;

import java.util.Collection;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

// Instead of mounting existing disks, this step creates new ones.

@Component("RECOVERY_HYPERVISOR_MountVmdkRestoreStep")
@Scope("prototype")
public class MountVmdkRestoreStep extends MountVmdkStep {

	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_MOUNTVMDK_RESTORE;
	}
	
	@Override
	public boolean isProxy() {
		return false;
	}

	@Override
	public Builder getAddDiskInfoBuilder(HypervisorVirtualMachine hypervisorVm, VmDisk vdisk, int index) {
		Builder builder = super.getAddDiskInfoBuilder(hypervisorVm, vdisk, index);
		
		HypervisorJobContext hjc = super.getHjc();
		HypervisorContext hc = super.getHc();
		HypervisorVolume volume = null;
		// When disks are being replaced, the new file goes on the migrate volume of the disk's
		// first target VM; otherwise it goes on the VM's own volume.
		if (hjc.isDiskReplace()) {
			VM vm = hjc.getVM(vdisk.getTargetVmUris().get(0));
			Datastore datastore = vdisk.getMigrateDatastore(hjc);
			volume = vm.getMigrateVolume(datastore, hc);
		}
		else {
			volume = hypervisorVm.getVolume();
		}
		
		String format = vdisk.getFormat();
	    // Integer division, so 2097152 KB becomes 2048, and that value is what is passed to
	    // setCapacityInKB.
	    long size = vdisk.getCapacityInKB() / 1024;
		String path = hypervisorVm.getConfigFilePath();
		// For VM "web", session 77 and index 2, the name is "web_77_2".
		String filename = hypervisorVm.getName() + "_" + getJobSessionId() + "_" + index;
		builder.setCreateNew(true).setFormat(format).setVolume(volume).setCapacityInKB(size).setPath(path).setFilename(filename);
		return builder;
	}

	@Override
	public boolean isStreaming() {
		// run() proceeds only when the job context also reports streaming.
		return true;
	}

	@Override
	public boolean preMount(HypervisorVirtualMachine hypervisorVm, Collection<VmDisk> vdisks) {
		return true;
	}

}
