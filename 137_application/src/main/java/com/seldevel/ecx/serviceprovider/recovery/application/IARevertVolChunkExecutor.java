/*
 * Supplies the IA revert-volume variant of the revert-volume chunk executor. Each session-result
 * hook returns the IA revert-volume log message for its phase. No follow-up tasks or success
 * actions are produced. Only getFailedActions has logic, choosing cleanup actions from the flags
 * in the recovery job context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance each time this bean name is requested.
 */
@Component("RECOVERY_APPLICATION_IARevertVolChunkExecutor")
@Scope("prototype")
public class IARevertVolChunkExecutor extends RARevertVolChunkExecutor {

	public IARevertVolChunkExecutor() {
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_REVERTVOL;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_REVERTVOL_FAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_REVERTVOL_COMPLETE;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_REVERTVOL_STOPPED;
	}

	@Override
	public LogMessages getJobResultAfterCancelledExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_REVERTVOL_CANCELLED;
	}

	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return LogMessages.INFO_SESSION_RESULT_IA_REVERTVOLFAILED_AUTOCLEAN;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return LogMessages.INFO_SESSION_RESULT_IA_REVERTVOLFAILED_AUTOCLEANED;
	}

	/**
	 * A null result means no follow-up task is created after a failure, whatever the reason.
	 */
	@Override
	public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
		return null;
	}

	@Override
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}

	/**
	 * The result depends only on the context flags, never on the reason. For example, with
	 * unverified revert conditions, no auto cleanup, a make-permanent user, no split support and
	 * an empty VMDK list, the set holds only cancelIA.
	 */
	@Override
	// add failed actions depending on the reason for failure
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		HypervisorJobContext vnajc = this.getRecoveryJobContext();
		JobsessionContext jc = this.getJobsessionContext();
		StorageContext sc = StorageContext.get(jc);
		Set<JobAction> jobActions = new HashSet<JobAction>();

		if (!vnajc.isRevertConditionsVerified()) {
			if (vnajc.isAutoCleanup() && vnajc.isRevertOptEnabled()) {
				// Returns null rather than an empty set when auto cleanup and the revert option
				// are both on, even though the conditions were not verified.
				return null;
			}

			jobActions.add(ApplicationJobAction.cancelIA(jc));

			// irIA is added only for a make-permanent user, and only when volume split is
			// supported or the context lists VMDKs.
			if (this.getRecoveryJobContext().isMakePermanentUser()) {
				if (this.getRecoveryJobContext().isVolumeSplitSupportedAnyTime(sc)
						|| !this.getRecoveryJobContext().getVmdks().isEmpty()) {
					jobActions.add(ApplicationJobAction.irIA(jc));
				}
			}
		} else if (!vnajc.isAutoCleanup()) {
			jobActions.add(ApplicationJobAction.cancelIA(jc));
		} else {
			// Verified conditions with auto cleanup yield null, so no failure actions are added.
			jobActions = null;
		}

		return jobActions;
	}

	@Override
	// add success actions here
	public Set<JobAction> getSuccessActions() {
		return null;
	}
}
