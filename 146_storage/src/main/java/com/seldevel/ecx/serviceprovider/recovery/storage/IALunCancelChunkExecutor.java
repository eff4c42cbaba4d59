/*
 * Supplies the cancel variant of an IA LUN chunk executor by extending IALunEndChunkExecutor and
 * overriding its hooks: the post-script state IA_CANCEL, log messages for the before, failed and
 * success points, and a failure action set. All other hooks shown return null, and the only action
 * it ever builds is cancelIALun, on the failure path.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance on each lookup of this bean name, so lookups
 * never share an executor's state.
 */
@Component("IAlunCancelChunkExecutor")
@Scope("prototype")
public class IALunCancelChunkExecutor extends IALunEndChunkExecutor {
	@Override
	public String getPostScriptState() {
		return "IA_CANCEL";
	}
	
	@Override
	public List<String> addCleanupSteps() {
		return null;
	}
	
	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_LUN_CANCEL;
	}
	
	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_LUN_CANCELFAILED;
	}
	
	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_LUN_CANCELLED;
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
	public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
		return null;
	}
	
	@Override
	public  JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}
	
	@Override
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		// A fresh set is built on each call and holds just one action, derived from this
		// executor's job context.
		Set<JobAction> jobActions = new HashSet<JobAction>();				
		StorageJobContext jc = this.getRecoveryJobContext();
		
		jobActions.add(StorageJobAction.cancelIALun(jc));
		
		return jobActions;
	}
	@Override
	public Set<JobAction> getSuccessActions(){
		return null;
	}
}
