/*
 * Runs one offload backup batch for a set of VMs on a worker thread and hands back the same batch
 * object it was given. call() first tags this thread's log output with the job ids, then sends the
 * begin messages and runs one backup call for all VMs. It then walks the VMs, logging each result
 * and copying the offload backup details of each successful VM onto its volumes. Backup errors are
 * logged rather than thrown, so the end messages are still sent and the caller always gets the
 * batch back.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.MessageUtils;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("hypervisorSpOffloadWorkerBean")
@Scope("prototype")
public class SpOffLoadWorker implements Callable<SpOffLoadBackupInfo> {
	@Autowired
	private EnumMessageSource messageSource;
	private static final Logger logger = LoggerFactory.getLogger(SpOffLoadWorker.class);
	/**
	 * Source of every input that call() reads. It is also the result: call() changes the volumes
	 * inside it and returns this same instance.
	 */
	private SpOffLoadBackupInfo offLoadBackupInfo;
	@Autowired
	private SPPOffLoadBackupProvider sppOffLoadBackupProvider;
	/**
	 * Constructor
	 * 
	 * @param offLoadBackupInfo
	 *            The offLoadBackupInfo.
	 */
	public SpOffLoadWorker(SpOffLoadBackupInfo offLoadBackupInfo) {
		this.offLoadBackupInfo = offLoadBackupInfo;
	}

	@Override
	public SpOffLoadBackupInfo call() throws Exception {
		// Done first so that every log line below, including failures, carries the job session,
		// task, policy and job ids.
		setJobsessionMarkers();
		Set<HypervisorVmInfo> vms = offLoadBackupInfo.getVms();
		VeAndTsmConfig veAndTsmConfig = offLoadBackupInfo.getVeAndTsmConfig();
		TaskContext taskContext = offLoadBackupInfo.getTaskContext();
		String dataMover = offLoadBackupInfo.getDataMoverName();
		String dataCenter = offLoadBackupInfo.getDataCenterName();
		MessageUtils messageUtils = offLoadBackupInfo.getMessageUtils();
		// This sits outside the try block, so an exception here leaves call() without the end
		// messages being sent.
		messageUtils.performSpOffLoadBeginMessages(dataCenter, dataMover, vms);
		try {
			// The first VM in the set's iteration order decides the mode for the whole batch. For
			// example, name "vmA" with source name "vmA" gives false, while name "vmA-copy" with
			// source "vmA" gives true. An empty set stays false.
			boolean isFull = false;
			if (vms.size() > 0) {
				HypervisorVmInfo vm = vms.iterator().next();
				isFull = !vm.getName().equals(vm.getSppoSourceVmName());
			}
			// The loop below relies on the per-VM failure flag and offload fields as they stand
			// once this call returns.
			sppOffLoadBackupProvider.backup(veAndTsmConfig, vms, isFull, taskContext.getJobsessionContext());
			for (HypervisorVmInfo vmInfo : vms) {
				// A failed VM is only logged, and its volumes are left unchanged.
				if (vmInfo.isSppoFailed()) {
					logger.error(
							LogUtil.getMessage(null, LogMessages.SP_OFFLOAD_JOB_FAILED, vmInfo.getName(), vmInfo.getLastErrorMessage()));
				} else {
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SP_OFFLOAD_JOB_VM_COMPLETED_SUCCESSFULLY_ID.toString(), vmInfo.getName(),
							vmInfo.getSppoBackupId());
					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CURRENT_BACKUP_IDS.toString(), vmInfo.getSppoBackupIds());
					List<HypervisorVmInfo.HypervisorVolumeInfo> hyperVisorVolumes = vmInfo.getHypervisorVolumes();
					// A null or empty volume list is logged as an error, but the VM is not marked
					// as failed.
					if (hyperVisorVolumes == null || hyperVisorVolumes.size() == 0) {
						logger.error(LogUtil.getMessage(null, LogMessages.FAILED_FIND_VOLUMES_VM, vmInfo.getName()));
					} else {
						for (HypervisorVmInfo.HypervisorVolumeInfo volume : hyperVisorVolumes) {
							// Every volume gets the same backup id, data center, data mover,
							// source flag and time as its VM.
							volume.setSppoBackupId(vmInfo.getSppoBackupId());
							volume.setSppoDataCenter(vmInfo.getSppoDataCenter());
							volume.setSppoDataMover(vmInfo.getSppoDataMover());
							volume.setSppoFromVSnap(vmInfo.isSppoFromVSnap());
							volume.setSppoBackupTime(vmInfo.getSppoBackupTime());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the backup or from the result loop ends here and is not rethrown.
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.SPECTRUM_PROTECT_OFFLOAD_BACKUP_FAILED_DATA_CENTER_DATA_MOVER.toString(),
					dataCenter, dataMover, e);
		}
		messageUtils.performSpOffLoadEndMessages(dataCenter, dataMover);
		return offLoadBackupInfo;
	}

	/**
	 * Each id stays null when its source value is missing. When there is no task context, no
	 * markers are set at all.
	 */
	private void setJobsessionMarkers() {
		String jobsessionId = null;
		String taskId = null;
		String policyId = null;
		String jobId = null;
		TaskContext tc = offLoadBackupInfo.getTaskContext();
		if (tc != null) {
			if (tc.getSessionId() != null)
				jobsessionId = tc.getSessionId().toString();

			if (tc.getTaskId() != null)
				taskId = tc.getTaskId().toString();
			JobsessionContext sc = tc.getJobsessionContext();
			if (sc != null) {
				if (sc.getPolicySnapshot() != null) {
					if (sc.getPolicySnapshot().getId() != null)
						policyId = sc.getPolicySnapshot().getId().toString();

				}
				if (sc.getJobId() != null)
					jobId = sc.getJobId();
			}
			LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
		}
	}
}
