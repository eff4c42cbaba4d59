/*
 * Cancel chunk executor for IA jobs. It inherits IAEndChunkExecutor's addSteps, so running it also
 * marks the context as ending and runs the same unload and teardown steps. It reports the
 * IA_CANCEL post-script state, cancel-specific result messages and cancel actions instead of the
 * end ones. It produces no follow-up task and no success action, and the stopped and cleanup
 * results carry no message.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_IAcancelChunkExecutor")
@Scope("prototype")
public class IACancelChunkExecutor extends IAEndChunkExecutor {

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
        return LogMessages.INFO_SESSION_RESULT_IA_CANCEL;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_CANCELFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_CANCELLED;
    }

    /**
     * Null here, while the cancelled-execution result is still inherited from IAEndChunkExecutor.
     */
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
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;
    }

    public JobAction getActionCancel() { return HypervisorJobAction.cancelIA(
            this.getRecoveryJobContext()); }

    public JobAction getActionCancelForce() { return HypervisorJobAction.cancelIAForce(
            this.getRecoveryJobContext()); }

    /**
     * Same shape as IAEndChunkExecutor.getFailedActions. For NO_SOURCES it returns an empty set.
     * Otherwise, with best-effort cleanup off it returns cancel then cancel-force in insertion
     * order, and with it on it returns only cancel-force. Subclasses change the result just by
     * overriding the two action getters.
     */
    @Override
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
    	Set<JobAction> jobActions = new LinkedHashSet<>();
    	if ( reason != RecoveryJobException.Reason.NO_SOURCES ) {
	        HypervisorJobContext hjc = this.getRecoveryJobContext();
	        if (!hjc.isBestEffortCleanup())
	            jobActions.add(getActionCancel());
	        jobActions.add(getActionCancelForce());
    	}
        return jobActions;
    }

    @Override
    public Set<JobAction> getSuccessActions() {
        return null;
    }

}
