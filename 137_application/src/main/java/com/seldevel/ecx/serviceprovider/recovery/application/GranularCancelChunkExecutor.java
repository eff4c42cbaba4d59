/*
 * Cancel executor for granular application recoveries. It supplies granular cancel wording for the
 * session result and, on failure, builds the cancel actions to run. It returns no next task, gives
 * no cleanup messages, and returns null for success actions.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_GRANULARcancelChunkExecutor")
@Scope("prototype")
public class GranularCancelChunkExecutor extends RACancelChunkExecutor {

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_GRANULAR_CANCEL;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_GRANULAR_CANCELFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_GRANULAR_CANCELLED;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_GRANULAR_STARTSTOPPED;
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

		JobsessionContext jc = getJobsessionContext();
		// use LinkedHashSet since we want to maintain order of insertion
		Set<JobAction> jobActions = new LinkedHashSet<JobAction>();
		// Reasons NO_SOURCES and RESOURCE_NOT_FOUND leave the set empty. For any other reason,
		// best-effort cleanup off gives [cancel, force cancel] in insertion order, and best-effort
		// cleanup on gives [force cancel] alone.
		if ((reason != Reason.NO_SOURCES) && (reason != Reason.RESOURCE_NOT_FOUND)) {
			// only add cancel if best effort is OFF
			if (!getRecoveryJobContext().isBestEffortCleanup()) {
				jobActions.add(ApplicationJobAction.cancelGranular(jc));
			}
			// always add force cancel
			jobActions.add(ApplicationJobAction.cancelGranularForce(jc));
		}
		return jobActions;
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		// Null, not an empty set, is returned on success, so callers must check for it.
		return null;
	}
}
