/*
 * Runs the instant VM (IV) recovery chunk on top of HypervisorStepChunkExecutor. It supplies the
 * ordered step names and the cleanup steps, picks result messages by test or recovery mode, and
 * chooses the follow-up task and job actions after success or failure. Every mode flag is read
 * from the job context that getRecoveryJobContext returns. At the end, logEndSummary records each
 * VM's outcome in the resource summary observer through initializeObserverAndSetProperty. It may
 * then log a count summary, and it clears the observer entries for the job and session key.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new executor, with its own injected handler, for each
 * lookup of this bean name.
 */
@Component("RECOVERY_HYPERVISOR_IVrecoveryChunkExecutor")
@Scope("prototype")
public class IVRecoveryChunkExecutor extends HypervisorStepChunkExecutor {

	/**
	 * Used to register and update per-VM summary entries, and to clear them once the end summary
	 * has been written.
	 */
	@Autowired
	private JobObserverHandler jobObserverHandler;
	private static final Logger logger = LoggerFactory.getLogger(IVRecoveryChunkExecutor.class);

	/**
	 * Recovery mode wins over clone mode, and any other mode falls through to IV_TEST.
	 */
	public String getPostScriptState() {
		HypervisorJobContext rjc = getRecoveryJobContext();
		if (rjc.isRecoveryMode()) {
			return "IV_PRODUCTION";
		} else if (rjc.isCloneMode()) {
			return "IV_CLONE";
		} else {
			return "IV_TEST";
		}
	}

	public boolean isPrintSummary() {
		return true;
	}

	/**
	 * Builds a new mutable list on each call, so addSteps can append to it without changing later
	 * results. The order is the run order: session wait and pre-script, data loading, storage
	 * mounting and LUN mapping, vApp and VM creation, power-on, then IP configuration.
	 */
	public static List<String> getRunSteps() {
		List<String> steps = new ArrayList<String>();
		steps.add("waitForSessionStep");
		steps.add("RECOVERY_SCRIPT_PRE_RunExecutionStep");
		steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
		steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
		steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
		steps.add("RECOVERY_TSM_IVTEMP_CmdExecutionStep");
		steps.add("RECOVERY_HYPERVISOR_createSnapshotCloneStep");
		steps.add("RECOVERY_HYPERVISOR_mountNfsVolumeStep");
		steps.add("RECOVERY_HYPERVISOR_mountStorageProxyVolStep");
		steps.add("RECOVERY_HYPERVISOR_mountCifsVolumeStep");
		steps.add("RECOVERY_HYPERVISOR_mountNfsDatastoreStep");
		steps.add("RECOVERY_HYPERVISOR_mapLunStep");
		steps.add("RECOVERY_HYPERVISOR_locateLunStep");
		steps.add("RECOVERY_HYPERVISOR_MountHypervisorVolumeStep");
		steps.add("RECOVERY_HYPERVISOR_createVappStep");
		steps.add("RECOVERY_HYPERVISOR_CopyVmFilesStep");
		steps.add("RECOVERY_HYPERVISOR_createVmStep");
		steps.add("RECOVERY_HYPERVISOR_CreateVMStreamingStep");
		steps.add("RECOVERY_HYPERVISOR_setVappStartOrderStep");
		steps.add("RECOVERY_HYPERVISOR_powerOnVappStep");
		steps.add("RECOVERY_HYPERVISOR_powerOnVmStep");
		steps.add("RECOVERY_HYPERVISOR_applyIPConfigStep");
		return steps;
	}

	/**
	 * Streaming IV appends the end-of-IV steps, so teardown runs in the same chunk. Otherwise only
	 * test mode, meaning neither recovery nor clone, appends the post-script step.
	 */
	public List<String> addSteps() {
		List<String> steps = getRunSteps();
		HypervisorJobContext rjc = getRecoveryJobContext();
		if (rjc.isStreamingIV()) {
			steps.addAll(IVEndChunkExecutor._addSteps());
		} else {
			if(!rjc.isRecoveryMode() && !rjc.isCloneMode())
				steps.add("RECOVERY_SCRIPT_POST_RunExecutionStep");
		}
		return steps;
	}

	/**
	 * Returns null, not an empty list, when auto cleanup is off.
	 */
	public List<String> addCleanupSteps() {
		HypervisorJobContext rjc = getRecoveryJobContext();
		if(rjc.isAutoCleanup()) {
			return IVEndChunkExecutor._addSteps();
		} else {
			return null;
		}
	}

	/**
	 * These result getters only tell test mode apart from the other modes.
	 */
	@Override
	public LogMessages getJobResultBeforeExecution() {
		if (getRecoveryJobContext().isTestMode()) {
			return LogMessages.INFO_SESSION_RESULT_IV_TEST_START;
		}
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_START;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		if (getRecoveryJobContext().isTestMode()) {
			return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTFAILED;
		}
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		if (getRecoveryJobContext().isTestMode()) {
			return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTED;
		}
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTED;
	}
	
	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		if (getRecoveryJobContext().isTestMode()) {
			return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTSTOPPED;
		}
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTSTOPPED;
	}

	/**
	 * Cancellation reports the recover message whatever the mode.
	 */
	@Override
	public LogMessages getJobResultAfterCancelledExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELLED;
	}

	@Override
	public LogMessages getJobResultBeforeCleanup() {
		if (getRecoveryJobContext().isTestMode()) {
			return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTFAILED_AUTOCLEAN;
		} else {
			return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEAN;
		}
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		if (getRecoveryJobContext().isTestMode()) {
			return LogMessages.INFO_SESSION_RESULT_IV_TEST_STARTFAILED_AUTOCLEANED;
		}
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEANED;
	}

	/**
	 * A failure never schedules a follow-up task.
	 */
	public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
		return null;
	}

	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		String taskName = null;
		String taskType = null;
		HypervisorJobContext hjc = getRecoveryJobContext();
		// Because && binds tighter than ||, this reads as (test mode) or (not streaming). In test
		// mode neither inner branch matches, so a task is picked only for non-streaming recovery
		// (RRP) or non-streaming clone.
		if (!hjc.isRecoveryMode() && !hjc.isCloneMode() || !hjc.isStreaming()) {
			if (hjc.isRecoveryMode()) {
				taskName = LogUtil.getMessage(
						null,
						LogMessages.INFO_TASK_NAME_IV_RECOVER_RRP);
				taskType = "RECOVERY_HYPERVISOR_IV_RRP_TASK";
			} else if (hjc.isCloneMode()) {
				taskName = LogUtil.getMessage(
						null, LogMessages.INFO_TASK_NAME_IV_CLONE);
				taskType = "RECOVERY_HYPERVISOR_IV_CLONE_TASK";		
			}
		}
		
		HypervisorContext hc = HypervisorContext.get(getJobsessionContext());
		// When a delayed cluster rescan is needed, the rescan task runs now and any picked task is
		// stored on the context as the next task. In that case jp is returned even if no task was
		// picked.
		if(getRecoveryJobContext().isDelayedClusterRescanNeeded(hc)){
			if(null != taskName && null != taskType) {
				getRecoveryJobContext().setNextTask(taskName, taskType);
			} 
			jp.setTaskType(LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER));
			jp.setTaskExecutorType("RECOVERY_HYPERVISOR_CLUSTER_RESCAN_TASK");
			return jp;
		} else {
			if(null != taskName && null != taskType) {
				jp.setTaskType(taskName);
				jp.setTaskExecutorType(taskType);
				return jp;
			}
		}
		// Reached when no rescan is needed and no task was picked; it means there is no follow-up
		// task.
		return null;
	}

	/**
	 * Without auto cleanup, start and cancel actions are offered unless the reason is NO_SOURCES,
	 * which yields an empty set. With auto cleanup, only CLEANUP_FAILED yields a cancel action,
	 * and every other reason returns null.
	 */
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {

		if (!getRecoveryJobContext().isAutoCleanup()) {
			Set<JobAction> jobActions = new HashSet<JobAction>();
			if (reason != RecoveryJobException.Reason.NO_SOURCES) {
				jobActions.add(HypervisorJobAction.startIV(getRecoveryJobContext()));
				jobActions.add(HypervisorJobAction.cancelIV(getRecoveryJobContext()));				
			}
			return jobActions;
		} else {
			if (RecoveryJobException.Reason.CLEANUP_FAILED == reason) {
				Set<JobAction> jobActions = new HashSet<JobAction>();
				jobActions.add(HypervisorJobAction.cancelIV(getRecoveryJobContext()));
				return jobActions;
			} else {
				return null;
			}
		}
	}

	public Set<JobAction> getSuccessActions() {
		HypervisorJobContext hjc = getRecoveryJobContext();
		// Streaming IV already ran its end steps inside addSteps, so no actions are offered.
		if (hjc.isStreamingIV()) {
			return null;
		}

		// A LinkedHashSet keeps the offered order: end IV, then RRP when supported, then clone.
		Set<JobAction> jobActions = new LinkedHashSet<JobAction>();
		jobActions.add(HypervisorJobAction.endIV(hjc));
		if (getRecoveryJobContext().supportsTestToProduction()) {
			jobActions.add(HypervisorJobAction.rrp(getJobsessionContext(), hjc));
		}
		jobActions.add(HypervisorJobAction.cloneAction(getJobsessionContext(), hjc));
		return jobActions;
	}

	public void logStartSummary() {
		JobsessionContext jc = getJobsessionContext();
		HypervisorJobContext rjc = getRecoveryJobContext();

		// A resumed job logs the resume summary instead of the start summary, and both name the
		// hypervisor type.
		if (rjc.isResuming()) {
			LogUtil.jobLogSummaryByName(
					logger,
					HypervisorMessage.get(LogMessages.SUMMARY_IV_RESUME,
							rjc.getHypervisorType(jc)));
		} else {
			LogUtil.jobLogSummaryByName(
					logger,
					HypervisorMessage.get(
							LogMessages.SUMMARY_IV_START,
							rjc.getHypervisorType(jc)));
		}
	}

	public void logEndSummary() {
		JobsessionContext jc = getJobsessionContext();
		HypervisorJobContext rjc = getRecoveryJobContext();
		Collection<VM> vms = rjc.getVMs();
		// Complete VMs are marked successful and COMPLETE, and dependency-failed VMs are marked
		// unsuccessful and FAILED. Any other VM keeps whatever the observer already holds.
		for(VM vm : vms) {
			if(vm.isComplete(rjc)) {
				initializeObserverAndSetProperty(Long.toString(rjc.getSessionId()), rjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_IS_BACKUP_SUCCESS, Boolean.TRUE);
				initializeObserverAndSetProperty(Long.toString(rjc.getSessionId()), rjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.COMPLETE.toString());
			}
			else if(rjc.isDependencyFailed(vm)) {
				initializeObserverAndSetProperty(Long.toString(rjc.getSessionId()), rjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_IS_BACKUP_SUCCESS, Boolean.FALSE);
				initializeObserverAndSetProperty(Long.toString(rjc.getSessionId()), rjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
			}
		}
		// The count summary is logged on failure or in test mode.
		if (rjc.isFailed() || (!rjc.isRecoveryMode() && !rjc.isCloneMode())) {
			logEndSummary(jc, rjc);
		}
		// The cleanup key is jobId + "_" + sessionId; for example, job "42" and session 7 give
		// "42_7".
		jobObserverHandler.cleanResourceSummaryInfoByJobId(rjc.getJobId() + "_" + Long.toString(rjc.getSessionId()));
	}

	/**
	 * Static, so it can run without an executor instance. The total is the VM count, and the
	 * success count comes from Util.getSuccessCount over the same collection.
	 */
	public static void logEndSummary(JobsessionContext jc,
			HypervisorJobContext rjc) {
		Collection<VM> vms = rjc.getVMs();
		int total = vms.size();
		int success = Util.getSuccessCount(rjc, vms);
		LogUtil.jobLogSummary(logger,
				HypervisorMessage.get(LogMessages.SUMMARY_IV_END,
						rjc.getHypervisorType(jc)), success, total);
	}
	
	/**
	 * Call Observer's method to initialize observer and set property value if
	 * it hadn't.
	 */
	public void initializeObserverAndSetProperty(String jobSessionId, String jobId, String resourcePk, String propertyName,
			Object propertyValue) {
		// Registers the job key and the resource on first use, so calls may come in any order.
		// Before writing the requested property, it seeds the resource key and a PENDING status if
		// they are missing. Exceptions are caught and logged at info; when the observer was
		// already obtained, the exception message is also stored as the source VM message.
		ResourceSummaryObserver vmSummaryObserver = null;
		try {
			// The key comes from the handler for this job id and session id, and every observer
			// call below looks up by it.
			String jobKey = jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);
			if (!jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
				jobObserverHandler.registerJobOnResourceSummaryObserver(jobKey);
			}
			vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
			if (!vmSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {
				vmSummaryObserver.registerResourceSummaryInfo(resourcePk);
			}
			if (vmSummaryObserver != null) {
				if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getResourcePk() == null) {
					vmSummaryObserver.updateResourceSummaryInfo(
							resourcePk, JobObserverConstants.SUMMARY_PROPERTY_RESOURCEPK,
							resourcePk);
				}
				if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getSummaryStatus() == null) {
					vmSummaryObserver.updateResourceSummaryInfo(
							resourcePk, JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
							ResourceSummaryInfo.ResourceStatusType.PENDING.toString());
				}
				vmSummaryObserver.updateResourceSummaryInfo(
						resourcePk, propertyName, propertyValue);
			}
			
		} catch (Exception e) {
			if (vmSummaryObserver != null) {
				vmSummaryObserver.updateResourceSummaryInfo(
						resourcePk, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE,
						e.getLocalizedMessage());
			}
			logger.info(
					"fail to initialize resource summary observer and set property. error=",
					e);
		}
	}

	/**
	 * Acts only for IV jobs. It marks dependency-failed VMs unsuccessful and FAILED, and leaves
	 * the other VMs untouched.
	 */
	protected void updateRecoveryProgressFailed() {
		HypervisorJobContext rjc = getRecoveryJobContext();
		if(rjc.isIV()) {
			for(VM vm : rjc.getVMs()) {
				if(rjc.isDependencyFailed(vm)) {
					initializeObserverAndSetProperty(Long.toString(rjc.getSessionId()), rjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_IS_BACKUP_SUCCESS, Boolean.FALSE);
					initializeObserverAndSetProperty(Long.toString(rjc.getSessionId()), rjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
				}
			}
		}
	}
}
