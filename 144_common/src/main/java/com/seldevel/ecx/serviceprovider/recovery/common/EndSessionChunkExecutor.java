/*
 * Prototype-scoped chunk executor whose only step is the end-session step, named by its Spring
 * bean name. It supplies just two result strings from LogMessages: one for before execution and
 * one for after success. The other result strings, cleanup steps, tasks and action sets are null,
 * the post-script state is empty and both summary hooks do nothing.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_COMMON_EndSessionChunkExecutor")
@Scope("prototype")
public class EndSessionChunkExecutor
		extends
		StepChunkExecutor<com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobContext> {
	public EndSessionChunkExecutor() {
	}

	@Override
	public String getPostScriptState() {
		return "";
	}

	@Override
	public List<String> addSteps() {
		List<String> steps = new ArrayList<>();
		// This string matches the @Component name given to EndJobSessionStep.
		steps.add("RECOVERY_COMMON_EndJobSessionStep");

		return steps;
	}

	@Override
	public List<String> addCleanupSteps() {
		return null;
	}

	@Override
	public String getJobResultBeforeExecutionStr() {
		return LogUtil.getMessage(null, LogMessages.SESSION_RESULT_END_SESSION);
	}

	@Override
	public String getJobResultAfterFailedExecutionStr() {
		return null;
	}

	@Override
	public String getJobResultAfterSuccessExecutionStr() {
		return LogUtil.getMessage(null, LogMessages.SESSION_RESULT_END_SESSION_ENDED);
	}

	@Override
	public String getJobResultAfterStoppedExecutionStr() {
		return null;
	}

	@Override
	public String getJobResultAfterCancelledExecutionStr() {
		return null;
	}

	@Override
	public String getJobResultBeforeCleanupStr() {
		return null;
	}

	@Override
	public String getJobResultAfterCleanupStr() {
		return null;
	}

	/**
	 * The reason argument is ignored; this chunk produces no failed task, and the success task and
	 * both action sets are null as well.
	 */
	@Override
	public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
		return null;
	}

	@Override
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}

	@Override
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		return null;
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}

	@Override
	public void logStartSummary() {
	}

	@Override
	public void logEndSummary() {
	}
}
