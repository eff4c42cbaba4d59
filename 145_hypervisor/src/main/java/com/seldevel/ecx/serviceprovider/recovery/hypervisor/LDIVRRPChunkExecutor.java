/*
 * Registers a prototype-scoped Spring chunk executor whose step list carries an LDIV job through
 * to production. It marks the job context for a move to production and reloads catalog, NetApp and
 * VMware data only when the job is resuming. It then lists the vMotion, move-to-production and IP
 * configuration steps, followed by the steps shared with IVEndChunkExecutor. Result messages use
 * the RRP variants except on cancel. Cleanup steps, tasks and success actions are null, so only
 * some failure reasons produce job actions.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_LDVrrpChunkExecutor")
@Scope("prototype")
public class LDIVRRPChunkExecutor extends HypervisorStepChunkExecutor {

	@Override
	public String getPostScriptState() {
		// Fixed state for this chunk, unlike LDIVRecoveryChunkExecutor, which picks the state from
		// the job mode.
		return "IV_PRODUCTION";
	}

	@Override
	public boolean isPrintSummary() {
		return true;
	}
	
	@Override
	public List<String> addSteps() {
		HypervisorJobContext vnajc = getRecoveryJobContext();
		List<String> steps = new ArrayList<String>();

		// Each call to addSteps sets this flag on the job context as a side effect of building the
		// list.
		vnajc.setMoveToProduction(true);
		// Only a resuming job gets the three data-loading steps at the head of the list; otherwise
		// the list starts at the vMotion step.
		if(vnajc.isResuming()){
			steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
			steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
			steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
		}		
		steps.add("RECOVERY_HYPERVISOR_vmotionVmStep");
		steps.add("RECOVERY_HYPERVISOR_moveToProductionStep");
		steps.add("RECOVERY_HYPERVISOR_applyIPConfigStep");
		// The shared end steps are appended last, so they follow IP configuration in list order.
		steps.addAll(IVEndChunkExecutor._addSteps());
		return steps;
	}
	
	@Override
	public List<String> addCleanupSteps() {
		// Null here means this chunk has no cleanup steps of its own.
		return null;
	}
	
	@Override
	public LogMessages getJobResultBeforeExecution() {
		return  LogMessages.INFO_SESSION_RESULT_LDIV_RECOVER_RRP_STARTED;
	}
	
	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_LDIV_RECOVER_RRP_FAILED;
	}
	
	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_LDIV_RECOVER_RRP_ENDED;
	}
	
	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_LDIV_RECOVER_RRP_STOPPED;
	}

	@Override
	public LogMessages getJobResultAfterCancelledExecution() {
		// Cancellation reuses the IV message rather than an RRP-specific one.
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELLED;
	}

	@Override
	public void logStartSummary() {
	}
	
	@Override
	public void logEndSummary() {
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
	public JobTaskParameters getFailedTask(JobTaskParameters jp,
			RecoveryJobException.Reason reason) {
		return null;
	}

	@Override
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}
	
	@Override
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		Set<JobAction> jobActions = null;
		
		// CLEANUP_FAILED offers only endIV; CANNOT_OVERWRITE falls through to RRP_FAILED, and both
		// offer endIV plus ldRrp.
		switch(reason) {
		case CLEANUP_FAILED:
			jobActions = new HashSet<JobAction>();
			jobActions.add(HypervisorJobAction.endIV(getRecoveryJobContext()));
			break;
		case CANNOT_OVERWRITE:
		case RRP_FAILED:
			jobActions = new HashSet<JobAction>();
			jobActions.add(HypervisorJobAction.endIV(getRecoveryJobContext()));
			jobActions.add(HypervisorJobAction.ldRrp(getRecoveryJobContext()));
			break;
		// Any other reason leaves the set null, meaning no actions; a null reason throws
		// NullPointerException at the switch.
		default:
			break;
		}
		
		return jobActions;
	}

	@Override
	public Set<JobAction> getSuccessActions() {
		return null;
	}
}
