/*
 * Ends an instant access session by specializing RACancelChunkExecutor with its own post-script
 * state, phase messages, failure actions and summary logging. It has no cleanup steps, follow-up
 * tasks or success actions. A cleanup summary is logged at the start, and nothing is logged at the
 * end.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_IAendChunkExecutor")
@Scope("prototype")
public class IAEndChunkExecutor extends RACancelChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(IAEndChunkExecutor.class);

	/**
	 * IACancelChunkExecutor overrides this state with "IA_CANCEL".
	 */
	public String getPostScriptState() {
		return "IA_END";
	}

	/**
	 * This class has no cleanup steps of its own. IARecoveryChunkExecutor uses this class's run
	 * steps as its auto-cleanup.
	 */
	public List<String> addCleanupSteps() {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_END;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_ENDFAILED;
	}
	
	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_ENDED;
	}
	
	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_ENDSTOPPED;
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
		// Only NO_SOURCES empties the set. Insertion order puts the plain end action before the
		// forced one. Best-effort cleanup drops the plain end, which leaves only endIAForce.
		Set<JobAction> jobActions = new LinkedHashSet<JobAction>();
		if (reason != Reason.NO_SOURCES) {
			if(!getRecoveryJobContext().isBestEffortCleanup()) {
				jobActions.add(ApplicationJobAction.endIA(getJobsessionContext()));
			}
			jobActions.add(ApplicationJobAction.endIAForce(getJobsessionContext()));
		}
		return jobActions;
	}
	
	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}

	@Override
	public void logStartSummary() {
		LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_APP_IA_CLEANUP);
	}

	/**
	 * The body is empty, so no summary line is written when this chunk finishes.
	 */
	@Override
	public void logEndSummary() {
	}
}
