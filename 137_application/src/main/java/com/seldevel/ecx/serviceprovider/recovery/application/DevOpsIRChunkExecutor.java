/*
 * Runs DevOps instant recovery on RAIRChunkExecutor's flow, replacing only the session result
 * messages for start, failure, success and stop with DevOps ones. It returns null for cleanup
 * messages, follow-up tasks and success actions. On failure it asks for two job actions built from
 * the current job session context, a DevOps cancel and a DevOps IR action.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each bean lookup a fresh executor.
 */
@Component(value = "RECOVERY_APPLICATION_DEVOPSIRChunkExecutor")
@Scope(value = "prototype")
public class DevOpsIRChunkExecutor extends RAIRChunkExecutor {
	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_IR;	    	
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_IR_FAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_IR_COMPLETE;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_DEVOPS_IR_STOPPED;
	}

	/**
	 * Null here and in getJobResultAfterCleanup means this executor supplies no cleanup message of
	 * its own.
	 */
	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return null;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return null;
	}

	@Override
	public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
		return null;
	}

	@Override
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}

	/**
	 * The actions share one session context and go into a HashSet, so their order is not kept.
	 */
	@Override
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		JobsessionContext jc = getJobsessionContext();
    Set<JobAction> jobActions = null;

    jobActions = new HashSet<JobAction>();
    jobActions.add(ApplicationJobAction.cancelDevOps(jc));
    jobActions.add(ApplicationJobAction.irDevOps(jc));
    
    return jobActions;
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}
}
