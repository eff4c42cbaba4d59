/*
 * Cancels an instant access session by specializing IAEndChunkExecutor with its own post-script
 * state, messages and failure actions. It has no cleanup steps, tasks, success actions, or stopped
 * and cleanup messages, so only a failure produces user actions.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_IAcancelChunkExecutor")
@Scope("prototype")
public class IACancelChunkExecutor extends IAEndChunkExecutor {

	/**
	 * This value replaces the parent's "IA_END" state.
	 */
	public String getPostScriptState() {
		return "IA_CANCEL";
	}

	public List<String> addCleanupSteps() {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_CANCEL;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_CANCELFAILED;
	}
	
	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_CANCELLED;
	}
	
	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return null;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return null;
	}

	@Override
	public JobTaskParameters getFailedTask(JobTaskParameters jp, Reason reason) {
		return null;
	}

	@Override
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}
	
	@Override
	public Set<JobAction> getFailedActions(Reason reason) {
		Set<JobAction> jobActions = new LinkedHashSet<JobAction>();
		// Unlike the parent, RESOURCE_NOT_FOUND also yields an empty set, not just NO_SOURCES. The
		// LinkedHashSet keeps the plain cancel ahead of the forced cancel. With best-effort
		// cleanup on, for example, a CLEANUP_FAILED reason yields only cancelIAForce.
		if (reason != Reason.NO_SOURCES && reason != Reason.RESOURCE_NOT_FOUND) {
			if(!getRecoveryJobContext().isBestEffortCleanup()) {
				jobActions.add(ApplicationJobAction.cancelIA(getJobsessionContext()));
			}
			jobActions.add(ApplicationJobAction.cancelIAForce(getJobsessionContext()));
		}
		return jobActions;
	}
	
	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}
}
