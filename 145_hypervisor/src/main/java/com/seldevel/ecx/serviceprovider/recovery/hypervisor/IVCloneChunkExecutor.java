/*
 * Moves an instant-VM session into clone mode and runs the steps that detach it. addSteps first
 * switches the shared job context to CLONE mode when needed, which sets the move-to-clone flag
 * that the result-code methods read afterwards. It then builds the list: data reload when
 * resuming, move to clone when flagged, vmotion, and then the IV end steps. Failure actions depend
 * on the failure reason, there are no success tasks or actions, and the end summary is delegated
 * to IVRecoveryChunkExecutor.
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

@Component("RECOVERY_HYPERVISOR_IVcloneChunkExecutor")
@Scope("prototype")
public class IVCloneChunkExecutor extends HypervisorStepChunkExecutor {

    public IVCloneChunkExecutor () {}

    /**
     * Returns IV_CLONE
     */
    public String getPostScriptState(){
        return "IV_CLONE";
    }

    /**
     * isPrintSummary
     *
     * Return true
     */
    public boolean isPrintSummary() {
        // A true value asks for a summary to be printed for this executor.
        return true;
    }

    /**
     * addSteps
     *
     * Returns load steps when resuming, moveToClone, vmotionVm step plus list
     * from IVEndChunkExecutor
     */
    public List<String> addSteps() {
        // The job context is shared and changed here, so addSteps must run before the result-code
        // methods if they are to see the clone flags.
        HypervisorJobContext vnajc = getRecoveryJobContext();
        // A context not yet in clone mode is switched to it, with move-to-clone on and
        // move-to-production off; a context already in clone mode keeps its flags as they are.
        if (!vnajc.isCloneMode()) {
            vnajc.setMode(HypervisorJobContext.Mode.CLONE);
            vnajc.setMoveToClone(true);
            vnajc.setMoveToProduction(false);
        }
        List<String> steps = new ArrayList<String>();
        // Only a resumed job reloads the catalog, NetApp and VMware data. For example, a fresh job
        // not in clone mode gets moveToClone, vmotionVm and then the end steps.
        if (vnajc.isResuming()) {
            steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
            steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
            steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        }
        // This step is true whenever the switch above just ran, but a context that was already in
        // clone mode may skip it.
        if (vnajc.isMoveToClone()) {
            steps.add("RECOVERY_HYPERVISOR_moveToCloneStep");
        }
        // vmotion always runs before the IV end steps that are appended next.
        steps.add("RECOVERY_HYPERVISOR_vmotionVmStep");
        steps.addAll(IVEndChunkExecutor._addSteps());
        return steps;

    }

    /**
     * AddCleanupSteps
     *
     * Returns list of IV end steps when cancelling, otherwise null
     */
    public List<String> addCleanupSteps() {
        // Cleanup runs only while cancelling, and then repeats just the IV end steps in a new
        // list.
        if (getRecoveryJobContext().isCancelling()) {
            List<String> steps = new ArrayList<String>();
            steps.addAll(IVEndChunkExecutor._addSteps());
            return steps;
        } else {
            return null;
        }
    }

    /**
     * Return job result before execution code
     */
    @Override
    public LogMessages getJobResultBeforeExecution() {
        // A set move-to-clone flag selects the TEST variant of the clone codes; the failed and
        // stopped methods below make the same choice.
        if (getRecoveryJobContext().isMoveToClone()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CLONE_STARTED;
        }
        return LogMessages.INFO_SESSION_RESULT_IV_CLONE_STARTED;
    }

    /**
     * Return job result after failed execution code
     */
    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        if (getRecoveryJobContext().isMoveToClone()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CLONE_FAILED;
        }
        return LogMessages.INFO_SESSION_RESULT_IV_CLONE_FAILED;
    }

    /**
     * Return job result after success execution code
     */
    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_IV_CLONE_ENDED;
    }
    /**
     * Return job result after stopped execution code
     */
    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        if (getRecoveryJobContext().isMoveToClone()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CLONE_STOPPED;
        }
        return LogMessages.INFO_SESSION_RESULT_IV_CLONE_STOPPED;
    }
    /**
     * Return job result after cancelled execution code
     */
    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        // Cancellation reports the IV recover-cancelled code rather than a clone-specific one.
        return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELLED;
    }
    /**
     * Return null
     */
    @Override
    public LogMessages getJobResultBeforeCleanup() {
        // No codes are given for the cleanup phase here or in the next method.
        return null;
    }
    /**
     * Returns null
     */
    @Override
    public LogMessages getJobResultAfterCleanup() {
        return null;
    }

    /**
     * GetFailedTask
     *
     * Returns null
     */
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        return null;
    }

    /**
     * GetSuccessTask
     *
     * Returns null
     */
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;
    }

    /**
     * GetFailedActions
     *
     * Returns end & rrp actions based on reason
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        // Any reason without a case below leaves this null, not an empty set.
        Set<JobAction> jobActions = null;
        // The reason must not be null, since a switch on a null enum throws NullPointerException.
        switch (reason) {
            // CANNOT_OVERWRITE offers end, rrp and clone; RRP_FAILED drops rrp; CLEANUP_FAILED
            // offers end alone. HashSet keeps no order.
            case CANNOT_OVERWRITE:
                jobActions = new HashSet<JobAction>();
                jobActions.add(HypervisorJobAction.endIV(getRecoveryJobContext()));
                jobActions.add(HypervisorJobAction.rrp(getJobsessionContext(), getRecoveryJobContext()));
                jobActions.add(HypervisorJobAction.cloneAction(getJobsessionContext(), getRecoveryJobContext()));
                break;
            case RRP_FAILED:
                jobActions = new HashSet<JobAction>();
                jobActions.add(HypervisorJobAction.endIV(getRecoveryJobContext()));
                jobActions.add(HypervisorJobAction.cloneAction(getJobsessionContext(), getRecoveryJobContext()));
                break;
            case CLEANUP_FAILED:
                jobActions = new HashSet<JobAction>();
                jobActions.add(HypervisorJobAction.endIV(getRecoveryJobContext()));
                break;
            default:
                break;
        }
        return jobActions;
    }

    /**
     * GetSuccessActions
     *
     * Returns null
     */
    public Set<JobAction> getSuccessActions() {
        return null;
    }

    /**
     * logStartSummary
     *
     * Does nothing
     */
    public void logStartSummary() {
    }

    /**
     * LogEndSummary
     *
     * Logs completion summary through IVRecoveryChunkExecutor
     */
    public void logEndSummary() {
        // The static helper counts and logs using the session and job contexts passed in, so this
        // executor keeps no summary state of its own.
        IVRecoveryChunkExecutor.logEndSummary(getJobsessionContext(), getRecoveryJobContext());
    }


}
