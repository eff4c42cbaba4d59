/*
 * Unmounts recovery attachments from target VMs. In run, attachments are grouped by target VM, and
 * the step returns early if none is mounted on a VM that still exists with unsplit storage.
 * Otherwise each VM's qualifying attachments are removed in one reconfiguration, which runs while
 * that VM is locked. Failures are logged and rethrown as HypervisorJobException. The helper
 * methods read the context fields that run sets first, so they only work after run has started.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.Attachment;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_UnmountAttachmentStep")
@Scope("prototype")
public class UnmountAttachmentStep extends HypervisorJobStep {

	private static final Logger logger = LoggerFactory.getLogger(UnmountAttachmentStep.class); 
	
	/**
	 * Assigned at the start of run and read by the private helpers; they are null until run is
	 * called.
	 */
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StorageContext sc;
	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_UNMOUNTATTACHMENT;
	}

	/**
	 * An attachment qualifies only if it is marked mounted, its VM resolves to a hypervisor VM,
	 * and its storage is not split. Any null input yields false rather than an exception.
	 */
	private boolean isUnmountNeeded(VM vm, Attachment attachment) {
		if(vm == null || attachment == null) return false;
		if(!attachment.isMounted()) return false;
		if(vm.getHypervisorVm(hc) == null) return false;
		if(attachment.isStorageSplit(hjc)) return false;
		
		return true;
	}
	
	/**
	 * Stops at the first qualifying attachment. run uses a false result to skip the step entirely,
	 * without calling begin or end.
	 */
	private boolean isUnmountNeeded(Map<String, List<Attachment>> mapVmAttachments) {
		for(Map.Entry<String, List<Attachment>> vmAttachments : mapVmAttachments.entrySet()) {
			VM vm = hjc.getVM(vmAttachments.getKey());
			
			for(Attachment attachment : vmAttachments.getValue()) {
				if(isUnmountNeeded(vm, attachment)) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns false only when the VM key resolves to no hypervisor VM. It still returns true when
	 * no attachment qualified, and the caller counts on that.
	 */
	private boolean unmount(String vmKey, List<Attachment> attachments) {
		VM vm = hjc.getVM(vmKey);
		HypervisorVirtualMachine hypervisorVm = vm == null ? null : vm.getHypervisorVm(hc);
		if(hypervisorVm == null) return false;
		
		HypervisorVirtualMachineReconfig reconfigVm = hypervisorVm.reconfig();
		// removedList tracks the same attachments as toRemove, so their mounted state can be
		// cleared after the reconfiguration succeeds.
		List<Attachment> removedList = new ArrayList<>();
		Collection<HypervisorVirtualMachineReconfig.RemoveAttachmentInfo> toRemove = new ArrayList<>();
		
		for(Attachment attachment : attachments) {
			if(isUnmountNeeded(vm, attachment)) {
				removedList.add(attachment);
				
				RecoveryPoint.Snapshot snapshot = attachment.getSnapshot(hjc);
				StorageVolume volume = snapshot.getMounted().getVolumeClone(sc);
				// Each removal is identified by the device name on the VM and the ID of the
				// snapshot's cloned storage volume.
				toRemove.add(new HypervisorVirtualMachineReconfig.RemoveAttachmentInfo(attachment.getMountedDeviceName(), volume.getId()));
			}
		}
		
		// With nothing to remove, the VM is neither locked nor reconfigured.
		if(!toRemove.isEmpty()) {
			
			LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_LOCK_VM, hypervisorVm), hypervisorVm.getName());
			// The lock covers the whole reconfiguration, and the finally block releases it even
			// when an exception is rethrown.
			ResourceLock lock = hjc.getResourceLocker().vm(hypervisorVm.getKey()).lock();
			
			try {
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_UNMOUNT_ATTTACHMENT, hypervisorVm), hypervisorVm.getName()).toLog().toStatus();
				// All queued removals are applied in a single reconfig call, not one call per
				// attachment.
				reconfigVm.removeAttachments(toRemove);
				reconfigVm.reconfig();
				
				// Mounted state is cleared only after reconfig returns. If reconfig fails, the
				// attachments stay marked mounted.
				for(Attachment removed : removedList) {
					removed.removeMounted();
				}
				
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, HypervisorMessage.get(LogMessages.INFO_UNMOUNTED_ATTTACHMENT, hypervisorVm), hypervisorVm.getName());
			}
			catch(HypervisorConnectionException e) {
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_UNMOUNTATTACHMENT, hypervisorVm), hypervisorVm.getName(), e.getClass().getSimpleName())
				 .error().toLog().toStatusSeeLogForDetails();
				 
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm), e.getServerName())
					.error().exception(e).toLog();	
				
				throw new HypervisorJobException(e);
			}
			catch(HypervisorException e) {
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_UNMOUNTATTACHMENT, hypervisorVm), hypervisorVm.getName(), e.getClass().getSimpleName())
				 .error().toLog().toStatusSeeLogForDetails();
				 
				stepLogger.getMessage(LogMessages.ERROR_VMWARE_RECONFIGVM_REMOVE, hypervisorVm.getName())
					.error().exception(e).toLog();
				
				throw new HypervisorJobException(e, RecoveryJobException.Reason.CLEANUP_FAILED);
			}
			finally {
				lock.release();
				LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_UNLOCK_VM, hypervisorVm), hypervisorVm.getName());
			}
		}
		
		return true;
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		hc = HypervisorContext.get(jc);
		sc = StorageContext.get(jc);
		stepLogger = slf.createStepLogger(logger, getStepID());

		// Counts whole lists, not just removed attachments. If VM A has 3 attachments and only 1
		// is mounted, a true result from unmount still adds 3.
		int nAttachments = 0;
		
		try {
			Map<String, List<Attachment>> mapVmAttachments = hjc.getAttachmentListsByTargetVM();
			if(!isUnmountNeeded(mapVmAttachments)) {
				return;
			}
			
			stepLogger.begin();
			
			for(Map.Entry<String, List<Attachment>> vmAttachments : mapVmAttachments.entrySet()) {
				if(unmount(vmAttachments.getKey(), vmAttachments.getValue())) {
					nAttachments += vmAttachments.getValue().size();
				}
				
				// Cancellation is checked only between VMs, so a VM whose reconfiguration has
				// started is always finished first.
				if(hjc.isCancelling()) break;
			}
			
			stepLogger.end(nAttachments);
		}
		finally {
			// exit runs after an early return or an exception, and reports whatever count had been
			// reached. end is reached only on normal completion.
			stepLogger.exit(nAttachments);
		}
	}

}
