/*
 * Makes an instant access session permanent by specializing RAIRChunkExecutor with its own status
 * messages, failure actions and start summary. It has no cleanup messages, follow-up tasks or
 * success actions, and it writes no end summary.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_IAIRChunkExecutor")
@Scope("prototype")
public class IAIRChunkExecutor extends RAIRChunkExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(IAIRChunkExecutor.class);
	
	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_IR;
	}
	
	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_IR_FAILED;
	}
	
	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_IR_COMPLETE;
	}
	
	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_IR_STOPPED;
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
		// The reason is ignored: every failure offers both a cancel and a retry of the
		// make-permanent action. Because this is a HashSet, the two actions have no guaranteed
		// order.
		JobsessionContext jc = getJobsessionContext();
		Set<JobAction> jobActions = null;
		jobActions = new HashSet<JobAction>();
		jobActions.add(ApplicationJobAction.cancelIA(jc));
		jobActions.add(ApplicationJobAction.irIA(jc));
		
		return jobActions;
	}
	
	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}
	
	@Override
	public void logStartSummary() {
		// The start summary uses the make-permanent message rather than the plain IA start
		// message.
		LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_APP_IA_MAKE_PERM);
	}

	@Override
	public void logEndSummary() {
	}

}
