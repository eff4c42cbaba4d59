package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each run its own instance, because run() stores job state in the fields
 * below.
 */
@Component("RECOVERY_HYPERVISOR_unmountVmdkStep")
@Scope("prototype")
public class UnmountVmdkStep extends HypervisorJobStep {

	private static final Logger logger = LoggerFactory.getLogger(UnmountVmdkStep.class);

	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_UNMOUNTVMDK;
	}

	public boolean isProxy() {
		return false;
	}

	/**
	 * Checks that the disk is mounted on the VM, that the VM exists on the
	 * hypervisor, and that the disk is not yet relocated or its storage is not
	 * split.
	 * 
	 * @param vm    The VM that has the disk
	 * @param vdisk The disk to be unmounted
	 * @return True if unmounting is required, false otherwise
	 */
	private boolean isUnmountNeeded(VM vm, VmDisk vdisk) {
		if (vm == null || vdisk == null)
			return false;
		// A disk not mounted on this VM's URI never needs unmounting.
		if (!vdisk.isMounted(vm.getUri()))
			return false;

		// A VM no longer on the hypervisor has nothing to reconfigure.
		if (vm.getHypervisorVm(hc) == null) {
			return false;
		} else if (vdisk.isToBeRelocated()) {
			// A disk due for relocation is unmounted only while its VM has not yet been relocated.
			return !vm.isRelocated();
		} else if (vdisk.isStorageSplit(hjc))
			return false;
		return true;
	}

	/**
	 * Returns on the first disk that needs unmounting, so run() logs begin/end only when there is
	 * real work.
	 */
	private boolean isUnmountNeeded(Map<String, List<VmDisk>> mapVmVDisks) {
		for (Map.Entry<String, List<VmDisk>> vmVDisks : mapVmVDisks.entrySet()) {
			VM vm = hjc.getVM(vmVDisks.getKey());
			for (VmDisk vdisk : vmVDisks.getValue()) {
				if (isUnmountNeeded(vm, vdisk)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Unmounts the VMDKs from a VM and marks them as unmounted in the job context
	 * when finished.
	 * 
	 * @param vmKey The VM from which the VMDKs should be unmounted from
	 * @param list  The list of VMDKs that need to be unmounted
	 * @return false if the VM is not found on the hypervisor, true otherwise
	 */
	private boolean unmount(String vmKey, List<VmDisk> list) {
		
		VM vm = hjc.getVM(vmKey);
		HypervisorVirtualMachine hypervisorVm = vm.getHypervisorVm(hc);
		if (hypervisorVm == null)
			return false;

		HypervisorVirtualMachineReconfig reconfigVm = hypervisorVm.reconfig();
		List<VmDisk> removedList = new ArrayList<>();
		List<HypervisorVirtualMachineReconfig.RemoveDiskInfo> toRemove = new ArrayList<>();

		// Disks that no longer need unmounting are skipped, so each VM gets one reconfigure with
		// just the remaining disks.
		for (VmDisk vdisk : list) {
			if (isUnmountNeeded(vm, vdisk)) {
				removedList.add(vdisk);
				toRemove.add(new HypervisorVirtualMachineReconfig.RemoveDiskInfo(vdisk.getMountedControllerAddress(vmKey),
						vdisk.getMountedUnitNumber(vmKey), vdisk.isMountedDestroy()));
			}
		}

		if (!toRemove.isEmpty()) {

			LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_LOCK_VM, hypervisorVm),
					hypervisorVm.getName());

			// The VM lock is held across the reconfigure and always released in the finally block,
			// including when an exception is thrown.
			ResourceLock lock = hjc.getResourceLocker().vm(hypervisorVm.getKey()).lock();
			try {
				stepLogger.getMessage(LogMessages.INFO_DISMOUNT_VDISK, hypervisorVm.getName()).toLog().toStatus();

				reconfigVm.removeDisks(toRemove);

				// Disk removals are queued by removeDisks and only take effect in this call.
				reconfigVm.reconfig();

				// Mount records are cleared only after the reconfigure succeeds; on failure the
				// disks stay marked as mounted.
				for (VmDisk removed : removedList) {
					removed.removeMounted(vmKey);
				}

				// LOG STATUS SUCCESS
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.DISMOUNTED_VM_DISKS,
						hypervisorVm.getName());

			} catch (HypervisorConnectionException e) {

				// LOG STATUS ERROR
				stepLogger.getMessage(LogMessages.ERROR_UNMOUNTVMDK, hypervisorVm.getName(), e.getClass().getSimpleName())
						.error().toLog().toStatusSeeLogForDetails();

				// LOG ALERT
				stepLogger
						.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm),
								e.getServerName())
						.error().exception(e).toLog();

				throw new HypervisorJobException(e);
			} catch (HypervisorException e) {

				// LOG STATUS ERROR
				stepLogger.getMessage(LogMessages.ERROR_UNMOUNTVMDK, hypervisorVm.getName(), e.getClass().getSimpleName())
						.error().toLog().toStatusSeeLogForDetails();

				// LOG ALERT
				stepLogger.getMessage(LogMessages.ERROR_VMWARE_RECONFIGVM_REMOVE, hypervisorVm.getName()).error()
						.exception(e).toLog();

				// isProxy() is false in this class, so a reconfigure failure here carries
				// CLEANUP_FAILED.
				if (isProxy())
					throw new HypervisorJobException(e);
				else
					throw new HypervisorJobException(e, RecoveryJobException.Reason.CLEANUP_FAILED);
			} finally {
				lock.release();
				LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_UNLOCK_VM, hypervisorVm),
						hypervisorVm.getName());
			}

			return true;
		}
		// Returns true even when no disk was removed, so run() counts every disk in the list,
		// including skipped ones.
		return true;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		// The helper methods read these fields, so they must be set before anything else runs.
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		this.stepLogger = slf.createStepLogger(logger, getStepID());

		int nVMDKs = 0;

		try {
			Map<String, List<VmDisk>> mapVmVDisks = hjc.getVmDiskListsByTargetVM(isProxy());

			if (isUnmountNeeded(mapVmVDisks)) {
				stepLogger.begin();

				for (Map.Entry<String, List<VmDisk>> vmVDisks : mapVmVDisks.entrySet()) {
					if (unmount(vmVDisks.getKey(), vmVDisks.getValue())) {
						nVMDKs += vmVDisks.getValue().size();
					}
					// Cancellation is checked only between VMs; a VM already being reconfigured is
					// finished first.
					if (hjc.isCancelling())
						break;
				}

				stepLogger.end(nVMDKs);				
			}
		} finally {
			// Always reports the count so far, even when a step above throws.
			stepLogger.exit(nVMDKs);
		}
	}

}
