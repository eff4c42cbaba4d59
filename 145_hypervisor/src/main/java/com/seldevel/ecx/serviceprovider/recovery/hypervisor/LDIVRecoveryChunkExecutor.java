/*
 * Registers a prototype-scoped Spring chunk executor that starts an LDIV recovery. Its step list
 * waits for the session and runs the pre script. It then loads catalog, NetApp and VMware data,
 * and runs the IVTEMP command. Next it clones snapshots, mounts NFS and CIFS volumes and NFS
 * datastores, maps and locates LUNs, mounts the hypervisor volume, and creates the vApp and VMs
 * with their start order. The job mode read from the context (recovery, clone, or otherwise test)
 * picks the post-script state, decides whether the post script runs, and picks the follow-up task.
 * The auto-cleanup flag decides between running IVEndChunkExecutor's steps as cleanup and offering
 * restart and cancel actions on failure.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_LDIVrecoveryChunkExecutor")
@Scope("prototype")
public class LDIVRecoveryChunkExecutor extends HypervisorStepChunkExecutor {

	@Override
	public String getPostScriptState() {
		HypervisorJobContext rjc = getRecoveryJobContext();
		
		// Recovery mode is tested first, so it wins if clone mode is also set; neither flag gives
		// the test state.
		if(rjc.isRecoveryMode()) {
			return "IV_PRODUCTION";
		} else if(rjc.isCloneMode()) {
			return "IV_CLONE";
		} else {
			return "IV_TEST";
		}
	}
	
	@Override
	public boolean isPrintSummary() {
		return true;
	}

	@Override
	public List<String> addSteps() {
		List<String> steps = new ArrayList<String>();
		
		steps.add("waitForSessionStep");
		steps.add("RECOVERY_SCRIPT_PRE_RunExecutionStep");
		steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
		steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
		steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
		steps.add("RECOVERY_TSM_IVTEMP_CmdExecutionStep");
		steps.add("RECOVERY_HYPERVISOR_createSnapshotCloneStep");
		steps.add("RECOVERY_HYPERVISOR_mountNfsVolumeStep");
		steps.add("RECOVERY_HYPERVISOR_mountCifsVolumeStep");
		steps.add("RECOVERY_HYPERVISOR_mountNfsDatastoreStep");
		steps.add("RECOVERY_HYPERVISOR_mapLunStep");
		steps.add("RECOVERY_HYPERVISOR_locateLunStep");
		steps.add("RECOVERY_HYPERVISOR_MountHypervisorVolumeStep");
		steps.add("RECOVERY_HYPERVISOR_createVappStep");
		steps.add("RECOVERY_HYPERVISOR_createVmStep");
		steps.add("RECOVERY_HYPERVISOR_setVappStartOrderStep");
		
		HypervisorJobContext rjc = getRecoveryJobContext();
		
		// The post script is listed only in the same case that getPostScriptState reports as
		// "IV_TEST".
		if(!rjc.isRecoveryMode() && !rjc.isCloneMode()) {
			steps.add("RECOVERY_SCRIPT_POST_RunExecutionStep");
		}
		
		return steps;
	}
	
	@Override
	public List<String> addCleanupSteps() {
		
		HypervisorJobContext vnajc = getRecoveryJobContext();
		
		// With auto-cleanup, a failure runs the shared IV end steps; without it, null means no
		// cleanup steps and getFailedActions offers choices instead.
		if(vnajc.isAutoCleanup())
			return IVEndChunkExecutor._addSteps();
		else
			return null;
	}
	
	
	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_START;
	}
	
	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTED;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTSTOPPED;
	}

	@Override
	public LogMessages getJobResultAfterCancelledExecution() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELLED;
	}

	@Override
	public void logStartSummary() {
	}
	
	@Override
	public void logEndSummary() {
	}

	/**
	 * These two messages go with the auto-cleanup path that addCleanupSteps enables.
	 */
	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEAN;
	}
	
	@Override
	public LogMessages getJobResultAfterCleanup() {
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_STARTFAILED_AUTOCLEANED;
	}
	
	@Override
	public JobTaskParameters getFailedTask(JobTaskParameters jp,
			RecoveryJobException.Reason reason) {
		return null;
	}

	@Override
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		// Both stay null in test mode, so there is no mode-specific follow-up task.
		String taskName = null;
		String taskType = null;
		
		if(getRecoveryJobContext().isRecoveryMode()) {
			taskName = LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_LDIV_RECOVER_RRP);
			taskType = "RECOVERY_HYPERVISOR_LDIV_RRP_TASK";
		} else if(getRecoveryJobContext().isCloneMode()) {
			taskName = LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_LDIV_CLONE);
			taskType = "RECOVERY_HYPERVISOR_LDIV_CLONE_TASK";
		}
		HypervisorContext hc=HypervisorContext.get(getJobsessionContext());
		// A needed rescan takes precedence. The mode task, if any, is stored as the context's next
		// task, and jp is pointed at the cluster rescan executor. For example, recovery mode with
		// a pending rescan saves the RRP task and returns the rescan task.
		if(getRecoveryJobContext().isDelayedClusterRescanNeeded(hc)) {
			if(taskName != null && taskType != null) {
				getRecoveryJobContext().setNextTask(taskName, taskType);
			}
			
			jp.setTaskType(LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER));
			jp.setTaskExecutorType("RECOVERY_HYPERVISOR_CLUSTER_RESCAN_TASK");
			
			return jp;
		} else if(taskName != null && taskType != null) {
			jp.setTaskType(taskName);
			jp.setTaskExecutorType(taskType);
			
			return jp;
		}
		
		return null;
	}
	
	@Override
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		// Without auto-cleanup the user gets startLDIV and cancelIV. A NO_SOURCES failure returns
		// an empty set rather than null.
		if(!getRecoveryJobContext().isAutoCleanup()) {
			Set<JobAction> jobActions = new HashSet<JobAction>();
			
			if(reason != RecoveryJobException.Reason.NO_SOURCES) {
				jobActions.add(HypervisorJobAction.startLDIV(getRecoveryJobContext()));
				jobActions.add(HypervisorJobAction.cancelIV(getRecoveryJobContext()));
			}
			
			return jobActions;
		} else {
			// With auto-cleanup, only a cleanup failure offers cancelIV; every other reason
			// returns null.
			if(RecoveryJobException.Reason.CLEANUP_FAILED == reason) {
				Set<JobAction> jobActions = new HashSet<JobAction>();
				jobActions.add(HypervisorJobAction.cancelIV(getRecoveryJobContext()));
				return jobActions;
			} else {
				return null;
			}
		}
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		// Always a new empty set, never null, so callers receive no success actions.
		Set<JobAction> jobActions = new LinkedHashSet<JobAction>();
		return jobActions;
	}

}
