/*
 * Moves each target VM's mounted virtual disks onto the VM's own volume, or onto a per-disk
 * migrate datastore when disk replace is on, and waits for the moves to finish. run stores the job
 * context, hypervisor context and step logger in inherited fields that startVMotion and
 * overwriteVDisk read, so run must set them first. For each VM, startVMotion collects the disks
 * that sit on another volume and may first remove same-named disks from the VM. It then starts one
 * migrate task and registers it. run counts the tasks started, waits on them through
 * monitorVMotionProgress, and reports a partial result if fewer VMs relocate than started.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMigrateTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_vmotionVmdkStep")
@Scope("prototype")
public class VMotionVmdkStep extends VMotionVMStep {
	private static final Logger logger = LoggerFactory.getLogger(VMotionVmdkStep.class);

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_VMOTIONVMDK;
	}

	@Override
	public boolean isVmdkVmotion() {
		return true;
	}

	private void overwriteVDisk(HypervisorVirtualMachine hypervisorVm, HypervisorVolume hypervisorVol, List<String> toOverwrite) {
		// Does nothing unless the overwrite option is on and at least one base filename was
		// collected.
		if(!hjc.isOverwriteVDisk())
			return;

		if(toOverwrite.isEmpty())
			return;

		stepLogger.getMessage(LogMessages.INFO_VMOTION_OVERWRITE_VDISKS, hypervisorVm.getName())
			.toLog().toStatus();

		HypervisorVirtualMachineReconfig reconfig = hypervisorVm.reconfig();
		List<String> removedDisks = reconfig.removeDisks(hypervisorVol, toOverwrite);
		if(removedDisks.isEmpty()) {
			stepLogger.getMessage(LogMessages.INFO_VMOTION_OVERWRITE_VDISKS_NONE, hypervisorVm.getName())
				.toLog().toStatus();
			return;
		}

		stepLogger.getMessage(LogMessages.INFO_VMOTION_OVERWRITE_VDISKS_LIST, hypervisorVm.getName(), Util.createCommaSeperatedList(removedDisks))
			.toLog().toStatus();
		// Applied only when removeDisks reports at least one removed disk, so an empty removal
		// makes no reconfigure call.
		reconfig.reconfig();
	}

	// return true if vmotion started successfully
	private boolean startVMotion(String vmKey, List<VmDisk> vdisks) {
		final VM vm = hjc.getVM(vmKey);

		final HypervisorVirtualMachine hypervisorVm = vm.getHypervisorVm(hc);
		final String name = hypervisorVm.getName();

		HypervisorVolume hypervisorVolVm = null;

		Collection<HypervisorVirtualMachine.MigrateDiskInfo> disks = new ArrayList<>();

		// An already relocated VM returns false, so run does not count it as started.
		if(vm.isRelocated()) {
			LogUtil.jobLogDetail(logger, LogMessages.INFO_VMOTION_SKIP, name);
			return false;
		}

		// This flag is set even when no disk qualifies later and the method returns false.
		vm.setReadyToRelocate(true);

		try
		{
			// determine all vdisks not on the storage of the vm
			List<String> toOverwrite = new ArrayList<>();
			for (final VmDisk vdisk : vdisks) {
				if(!vdisk.isMounted(vmKey))
					continue;

				if(!vdisk.isToBeRelocated())    // target vmdk no need to move
					continue;

				Datastore datastore = vdisk.getDatastore(hjc);
				if(datastore == null)
					continue;

				Datastore.Mounted mounted = datastore.getMounted();
				if(mounted == null)
					continue;

				HypervisorVolume hypervisorVolDisk = mounted.getHypervisorVolume(hc);
				// The VM's volume is fetched on the first disk that reaches this point. When disks
				// ends up empty the method returns before overwriteVDisk, so that call never gets
				// a null volume.
				if (hypervisorVolVm == null)
					hypervisorVolVm = hypervisorVm.getVolume();

				Datastore destinationDatastore;
				HypervisorVolume destinationVolume = null;

				// With disk replace, the destination is looked up from the disk's migrate
				// datastore and the disk's file directory path is passed along. Without it, disks
				// go to the VM's own volume.
				if(hjc.isDiskReplace()) {
					destinationDatastore = vdisk.getMigrateDatastore(hjc);
					destinationVolume = vm.getMigrateVolume(destinationDatastore, hc);
				}
				else
					destinationVolume = hypervisorVolVm;

				// Disks are compared against the VM's volume key even in disk replace mode. For
				// example, a disk on volume key A of a VM on key B is migrated, while a disk
				// already on B is skipped.
				if (!hypervisorVolDisk.getKey().equals(hypervisorVolVm.getKey())) {
					disks.add(new HypervisorVirtualMachine.MigrateDiskInfo(
							vdisk.getMountedControllerAddress(vmKey),
							vdisk.getMountedUnitNumber(vmKey),
							vdisk.getControllerKey(),
							vdisk.getFormat(),
							destinationVolume,
							hjc.isDiskReplace() ? vdisk.getFileDirPath() : null));
					toOverwrite.add(vdisk.getBaseFilename());
				}
			}

			if(disks.isEmpty())
				return false;

			overwriteVDisk(hypervisorVm, hypervisorVolVm, toOverwrite);

			stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_VMOTION_START, hypervisorVm), name)
				.info().toLog().toStatus();

			// Only the disk list is given to migrate. The task is registered with addTask so that
			// monitorVMotionProgress can track it.
			HypervisorMigrateTask task = hypervisorVm.migrate(null, null, null, null, null, disks);
			addTask(vm, task);
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_VMOTION_START, name, e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm), e.getServerName())
				.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e, RecoveryJobException.Reason.RRP_FAILED));
			return false;
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_VMOTION_START, name, e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_VMOTION, name)
				.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e, RecoveryJobException.Reason.RRP_FAILED));
			return false;
		}
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		this.stepLogger = slf.createStepLogger(logger, getStepID());

		int vmsStarted = 0;
		int vmsRelocated = 0;
		try {
			Map<String, List<VmDisk>> mapVmVmDisks = hjc.getVmDiskListsByTargetVM();
			// An empty map returns before begin(), but the finally block still calls exit(0).
			if(mapVmVmDisks.isEmpty())
				return;
			stepLogger.begin();

			for(Map.Entry<String, List<VmDisk>> vmVmDisks : mapVmVmDisks.entrySet()) {
				if(startVMotion(vmVmDisks.getKey(), vmVmDisks.getValue()))
					++vmsStarted;
				// Cancellation stops new migrations from starting, but tasks already started are
				// still monitored.
				if(hjc.isCancelling())
					break;
			}

			if(vmsStarted > 0)
				vmsRelocated = monitorVMotionProgress();

			// For example, 3 started and 2 relocated throws PARTIAL unless the job is cancelling.
			// end() is then skipped, while exit() still reports 2.
			if(!hjc.isCancelling() && vmsRelocated < vmsStarted)
					throw new HypervisorJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL, RecoveryJobException.Reason.RRP_FAILED);

			stepLogger.end(vmsRelocated);
		}
		finally {
			stepLogger.exit(vmsRelocated);
		}
	}

	@Override
	public void partialResult() {
		setPartial();
	}
}
