/*
 * Recovery executor for DevOps application jobs. It limits source queries to masked copies, gives
 * DevOps start wording for each stage, and picks the follow-up task and actions. On success, the
 * next task is the DevOps IR task when make-permanent is enabled, preceded by a cluster rescan
 * when the hypervisor context needs one. On failure no task follows; only actions are returned,
 * chosen by the auto-cleanup setting and the failure reason.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_DEVOPSrecoveryChunkExecutor")
@Scope("prototype")
public class DevOpsRecoveryChunkExecutor extends RARecoveryChunkExecutor {

	private final static Logger logger = LoggerFactory.getLogger(DevOpsRecoveryChunkExecutor.class);

	@Override
	public List<String> addSteps() {
		// Sets the maskedonly query parameter before the parent builds its step names, so the
		// steps are created with it already in place.
		getRecoveryJobContext().addSourceQueryParameters("maskedonly", "true");
		return super.addSteps();
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_START;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_STARTFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_STARTED;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_STARTSTOPPED;
	}

	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_STARTFAILED_AUTOCLEAN;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_STARTFAILED_AUTOCLEANED;
	}

	@Override
	public JobTaskParameters getFailedTask(JobTaskParameters jp, Reason reason) {
		// never go to next task if recovery fails
		return null;
	}

	@Override
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		HypervisorJobContext hjc = getRecoveryJobContext();

		// Both stay null unless make-permanent is enabled, and then both are set, so the null
		// checks below really test that one flag.
		String taskName = null;
		String taskType = null;
		if (hjc.isMakePermanentEnabled()) {
			taskName = LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_DEVOPS_IR);
			taskType = "RECOVERY_APPLICATION_DEVOPS_IR_TASK";
		}

		HypervisorContext hc = HypervisorContext.get(getJobsessionContext());
		// When a rescan is needed, the IR task (if any) is stored on the context as the next task,
		// and jp becomes a cluster rescan task. For example, make-permanent on with a rescan
		// needed gives the rescan now and IR afterwards.
		if (hjc.isDelayedClusterRescanNeeded(hc)) {
			if ((taskName != null) && (taskType != null)) {
				hjc.setNextTask(taskName, taskType);
			}
			// we need to rescan
			jp.setTaskType(LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER));
			jp.setTaskExecutorType("RECOVERY_HYPERVISOR_CLUSTER_RESCAN_TASK");
			return jp;
		} else {
			// Without a rescan, jp becomes the IR task. When make-permanent is off, null is
			// returned and no task follows.
			if ((taskName != null) && (taskType != null)) {
				jp.setTaskType(taskName);
				jp.setTaskExecutorType(taskType);
				return jp;
			}
		}
		return null;
	}

	@Override
	public Set<JobAction> getFailedActions(Reason reason) {

		JobsessionContext jc = getJobsessionContext();
		// With auto-cleanup on, only CLEANUP_FAILED yields an action (cancel), and every other
		// reason returns null. With auto-cleanup off, any reason except NO_SOURCES yields start
		// and cancel, and NO_SOURCES gives an empty set.
		if (getRecoveryJobContext().isAutoCleanup()) {
			if (Reason.CLEANUP_FAILED == reason) {
				// use HashSet since we don't need ordering for subsequent actions
				Set<JobAction> jobActions = new HashSet<JobAction>();
				jobActions.add(ApplicationJobAction.cancelDevOps(jc));
				return jobActions;
			}
		} else {
			// use HashSet since we don't need ordering for subsequent actions
			Set<JobAction> jobActions = new HashSet<JobAction>();
			if (reason != Reason.NO_SOURCES) {
				jobActions.add(ApplicationJobAction.startDevOps(jc));
				jobActions.add(ApplicationJobAction.cancelDevOps(jc));
			}
			return jobActions;
		}
		return null;
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		JobsessionContext jc = getJobsessionContext();
		// use HashSet since we don't need ordering for subsequent actions
		Set<JobAction> jobActions = new HashSet<JobAction>();

		StorageContext sc = StorageContext.get(jc);
		// Make-permanent by the user adds IR only when volume split is supported at any time or
		// VMDKs exist, and logs a warning otherwise; cancel is added either way. Make-permanent
		// enabled without the user flag adds cancel only when volume split is unsupported, and
		// otherwise cancel alone is added.
		if (getRecoveryJobContext().isMakePermanentUser()) {
			if (getRecoveryJobContext().isVolumeSplitSupportedAnyTime(sc)
					|| !getRecoveryJobContext().getVmdks().isEmpty()) {
				jobActions.add(ApplicationJobAction.irDevOps(jc));
			} else {
				LogUtil.jobLogWarn(logger, com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.NO_MAKE_PERMANENT_ACTION);
			}
			jobActions.add(ApplicationJobAction.cancelDevOps(jc));
		} else if (getRecoveryJobContext().isMakePermanentEnabled()) {
			if (!getRecoveryJobContext().isVolumeSplitSupported(sc)) {
				jobActions.add(ApplicationJobAction.cancelDevOps(jc));
			}
		} else {
			jobActions.add(ApplicationJobAction.cancelDevOps(jc));
		}
		return jobActions;
	}
}
