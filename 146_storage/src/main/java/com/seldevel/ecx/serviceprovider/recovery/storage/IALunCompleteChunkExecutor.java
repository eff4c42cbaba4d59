/*
 * Supplies the completion variant of an IA LUN chunk executor on top of StorageStepChunkExecutor,
 * reporting the post-script state IA_END and log messages for the before, failed and success
 * points. Its step list is empty and its cleanup hooks return null, so the only work it declares
 * is on the failure path, which yields a set holding the cancelIALun action built from the job
 * context.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so no state is shared between lookups.
 */
@Component("IAlunCompleteChunkExecutor")
@Scope("prototype")
public class IALunCompleteChunkExecutor extends StorageStepChunkExecutor {
	public String getPostScriptState() {
		return "IA_END";
	}

	@Override
	public List<String> addSteps() {
		// Returns an empty list rather than null, giving callers zero steps; addCleanupSteps below
		// returns null instead.
		List<String> steps = new ArrayList<String>();
		
		return steps;
	}
	
	@Override
	public List<String> addCleanupSteps() {
		return null;
	}
	
	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_ABORTED;
	}
	
	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_IR_FAILED;
	}
	
	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_STARTED;
	}
	
	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return null;
	}

	@Override
	public LogMessages getJobResultAfterCancelledExecution() {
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
	public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
		return null;
	}
	
	@Override
	public  JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}
	
	@Override
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		// Built fresh per call; a failure here maps to the same cancelIALun action that the cancel
		// executor produces.
		Set<JobAction> jobActions = new HashSet<JobAction>();
				
		StorageJobContext jc = this.getRecoveryJobContext();
		
		jobActions.add(StorageJobAction.cancelIALun(jc));
		
		return jobActions;
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}
}
