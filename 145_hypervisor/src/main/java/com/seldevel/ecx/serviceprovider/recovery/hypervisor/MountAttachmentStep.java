/*
 * Adds each target VM's pending attachments as disks through one hypervisor reconfiguration per
 * VM. For every VM, mount collects the attachments that are neither already mounted nor
 * dependency-failed. It locks the VM lazily on the first one and applies all the additions in a
 * single reconfig call. After that call succeeds, it stores the returned add info on each
 * attachment and flags the VM's disks as replaced. A hypervisor failure marks all of the VM's
 * attachments as dependency-failed. mount reports its count through a field that run reads only
 * after a true return, and run stops between VMs once the job is cancelling.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.Attachment;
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

@Component("RECOVERY_HYPERVISOR_MountAttachmentStep")
@Scope("prototype")
public class MountAttachmentStep extends HypervisorJobStep {
	
	private static final Logger logger = LoggerFactory.getLogger(MountAttachmentStep.class);
		
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StorageContext sc;
	private StepLogger stepLogger;
	/**
	 * Set only on success, and run reads it only when mount returns true, so a value left from an
	 * earlier VM is never added again.
	 */
	private int nMountedByLastCall;
	
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_MOUNTATTACHMENT;
	}
	
	/**
	 * Reads hjc, so it is valid only after run has started.
	 */
	public long getJobSessionId() {
		return hjc.getJobSession().getSessionId();
	}
	
	/**
	 * The add request starts from the clone volume's ids and is replaced with the one returned by
	 * addAttachment, so the attachment stores the reconfiguration's version.
	 */
	public static class MountAttachmentInfo {
		private final Attachment attachment;
		private HypervisorVirtualMachineReconfig.AddAttachmentInfo addAttachmentInfo;

		public MountAttachmentInfo(Attachment attachment, StorageVolume volume) {
			this.attachment = attachment;
			this.addAttachmentInfo = new HypervisorVirtualMachineReconfig.AddAttachmentInfo(
				attachment.getTargetDeviceName(),
				volume.getStorageId(), 
				volume.getStorageServerId(), 
				volume.getId());
		}
		public Attachment getAttachment() {
			return attachment;
		}
		public HypervisorVirtualMachineReconfig.AddAttachmentInfo getAddAttachmentInfo() {
			return addAttachmentInfo;
		}
		public void setAddAttachmentInfo(HypervisorVirtualMachineReconfig.AddAttachmentInfo addAttachmentInfo) {
			this.addAttachmentInfo = addAttachmentInfo;
		}
	}
	
	private boolean mount(String vmKey, List<Attachment> attachments) {
		
		VM vm = hjc.getVM(vmKey);
		HypervisorVirtualMachine hypervisorVm = vm.getHypervisorVm(hc);
		ResourceLock lock = null;

		try {
			HypervisorVirtualMachineReconfig reconfig = hypervisorVm.reconfig();

			List<MountAttachmentInfo> mountAttachmentInfos = new ArrayList<MountAttachmentInfo>();
			for ( Attachment attachment : attachments ) {
				// Already-mounted attachments take no lock, so a VM whose attachments are all
				// mounted is never locked.
				if ( attachment.isMounted() ) {
					logger.info("Attachment (" + attachment.getDeviceName() + ") is already mounted to VM (" + vm.getName() + ").");
					continue;
				}

				if ( hjc.isDependencyFailed(attachment) )
					continue;

				// The lock is taken at most once per VM, just before the first attachment that
				// needs work.
				if ( lock == null ) {
					LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_LOCK_VM, hypervisorVm), hypervisorVm.getName());
					lock = hjc.getResourceLocker().vm(hypervisorVm.getKey()).lock();
				}

				RecoveryPoint.Snapshot snapshot = attachment.getSnapshot(hjc);
				StorageVolume volume = snapshot.getMounted().getVolumeClone(sc);
				mountAttachmentInfos.add(new MountAttachmentInfo(attachment, volume));
			}

			// Nothing to add gives false, and the finally block still releases any lock taken.
			if ( mountAttachmentInfos.isEmpty() ) {
				return false;
			}

			try {
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_MOUNTATTACHMENT_VM, hypervisorVm), 
					hypervisorVm.getName())
						.info().toLog().toStatus();
				for ( MountAttachmentInfo mountAttachmentInfo : mountAttachmentInfos ) {
					HypervisorVirtualMachineReconfig.AddAttachmentInfo addAttachment = mountAttachmentInfo.getAddAttachmentInfo();
					addAttachment = reconfig.addAttachment(addAttachment);
					mountAttachmentInfo.setAddAttachmentInfo(addAttachment);
				}

				// The single reconfig call applies every addition. Attachments are marked mounted
				// only after it succeeds, so a failure leaves none of them marked.
				reconfig.reconfig();

				for ( MountAttachmentInfo mountAttachmentInfo : mountAttachmentInfos ) {
					Attachment attachment = mountAttachmentInfo.getAttachment();
					HypervisorVirtualMachineReconfig.AddAttachmentInfo addAttachment = mountAttachmentInfo.getAddAttachmentInfo();
					attachment.setMounted(addAttachment);
				}

				logger.info("Mounted VM (" + hypervisorVm.getName() + ") attachments");

				// mark VM as having its disks replaced
				vm.setDisksReplaced(true);

				// Example: a VM with 4 attachments, 1 already mounted and 1 dependency-failed,
				// gives 2.
				nMountedByLastCall = mountAttachmentInfos.size();
				return true;

			} catch (HypervisorConnectionException e) {
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTATTACHMENT, hypervisorVm), 
						hypervisorVm.getName(),
						e.getClass().getSimpleName())
					.error().toLog().toStatusSeeLogForDetails();
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm), 
						e.getServerName())
					.error().exception(e).toLog();
				// The whole attachment list of the VM is failed, including entries that were
				// already mounted or skipped.
				hjc.setDependencyFailed(stepLogger, attachments.toArray(new Attachment[attachments.size()]), new HypervisorJobException(e));
			} catch (HypervisorException e) {
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTATTACHMENT, hypervisorVm), 
						hypervisorVm.getName(),
						e.getClass().getSimpleName())
					.error().toLog().toStatusSeeLogForDetails();
				stepLogger.getMessage(LogMessages.ERROR_VMWARE_RECONFIGVM, 
					hypervisorVm.getName())
						.error().exception(e).toLog();
				hjc.setDependencyFailed(stepLogger, attachments.toArray(new Attachment[attachments.size()]), new HypervisorJobException(e));
			}

			return false;

		} finally {
			// Being in finally, the release also runs when an unchecked exception leaves mount.
			if ( lock != null ) {
				lock.release();
    			LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_UNLOCK_VM, hypervisorVm), hypervisorVm.getName());
			}
		}
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		this.sc = StorageContext.get(jc);

        stepLogger = slf.createStepLogger(logger, getStepID());

        int nAttachments = 0;

		try {
			// Attachments are grouped by target VM key, one mount call per VM.
			Map<String, List<Attachment>> mapVmAttachments = hjc.getAttachmentListsByTargetVM();
	    	if ( mapVmAttachments.isEmpty() )
	    		return;
	    	
	    	stepLogger.begin();
	    	for ( Map.Entry<String, List<Attachment>> vmAttachments : mapVmAttachments.entrySet() ) {
	    		if ( mount(vmAttachments.getKey(), vmAttachments.getValue()) )
	    			nAttachments += nMountedByLastCall;
	    		// Cancellation is checked after each VM, so a VM already in progress completes
	    		// first.
	    		if ( hjc.isCancelling() )
	    			break;
	    	}
	    	
	    	// end is logged only when there were attachments, while exit runs even on the early
	    	// return with 0.
	    	stepLogger.end(nAttachments);
			
		} finally {
			stepLogger.exit(nAttachments);
		}

	}
	
}
