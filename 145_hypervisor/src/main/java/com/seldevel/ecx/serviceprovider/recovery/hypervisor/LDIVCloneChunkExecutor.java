/*
 * Runs the clone chunk of an LDIV job. It sets the context's move-to-clone flag and lists steps
 * that migrate the VM, move it to a clone and reapply IP configuration, then appends the end-of-IV
 * steps. Its result messages are fixed, and it gives no follow-up task, no success actions and no
 * cleanup. Failure actions are offered only for certain reasons.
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

@Component("RECOVERY_HYPERVISOR_LDIVcloneChunkExecutor")
@Scope("prototype")
public class LDIVCloneChunkExecutor extends HypervisorStepChunkExecutor {

	public String getPostScriptState() {
		return "IV_CLONE";
	}

	public boolean isPrintSummary() {
		return true;
	}

	public List<String> addSteps() {
		HypervisorJobContext rjc = getRecoveryJobContext();
		List<String> steps = new ArrayList<String>();

		// Building the list also sets this flag on the shared job context.
		rjc.setMoveToClone(true);

		// Only a resuming job reloads catalog, NetApp and VMware data before the migration steps.
		if(rjc.isResuming()) {
			steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
			steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
			steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
		}
		steps.add("RECOVERY_HYPERVISOR_vmotionVmStep");
		steps.add("RECOVERY_HYPERVISOR_moveToCloneStep");
		steps.add("RECOVERY_HYPERVISOR_applyIPConfigStep");
		// The end-of-IV steps are the same list IVRecoveryChunkExecutor uses for streaming and
		// cleanup.
		steps.addAll(IVEndChunkExecutor._addSteps());

		return steps;
	}

	public List<String> addCleanupSteps() {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_LDIV_CLONE_STARTED;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_LDIV_CLONE_FAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_LDIV_CLONE_ENDED;
	}
	
	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_LDIV_CLONE_STOPPED;
	}

	@Override
	public LogMessages getJobResultAfterCancelledExecution() {
		// Reuses the IV recover cancelled message rather than an LDIV-specific one.
		return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELLED;
	}

	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return null;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return null;
	}

	public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
		return null;
	}

	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		return null;
	}

	/**
	 * CLEANUP_FAILED offers only end IV. RRP_FAILED and CANNOT_OVERWRITE also offer the LD clone
	 * action. Any other reason returns null, not an empty set.
	 */
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		Set<JobAction> jobActions = null;
		switch (reason) {
		case CLEANUP_FAILED:
			jobActions = new HashSet<JobAction>();
			jobActions.add(HypervisorJobAction.endIV(getRecoveryJobContext()));
			break;
		case RRP_FAILED:
		case CANNOT_OVERWRITE:
			jobActions = new HashSet<JobAction>();
			jobActions.add(HypervisorJobAction.endIV(getRecoveryJobContext()));
			jobActions.add(HypervisorJobAction.ldCloneAction(getRecoveryJobContext()));
			break;
		default:
			break;
		}
		return jobActions;
	}

	public Set<JobAction> getSuccessActions() {
		return null;
	}

	public void logStartSummary() {
		//no summary message is logged at the start of an LDIV clone
	}

	public void logEndSummary() {
		//no summary message is logged at the end of an LDIV clone
	}

}
