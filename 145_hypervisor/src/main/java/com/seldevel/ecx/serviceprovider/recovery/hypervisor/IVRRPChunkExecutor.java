/*
 * Builds the step list that moves an IV session to RRP and picks its result messages and follow-up
 * actions. If the shared job context is not already in recovery mode, addSteps switches it to
 * recovery with move-to-production on and move-to-clone off. It then lists the reload steps when
 * resuming, the production and IP configuration steps when moving to production, and a vMotion
 * step. Last come the IV end steps from IVEndChunkExecutor._addSteps. Those same end steps also
 * form the cleanup list, but only while cancelling. The end summary is handed to
 * IVRecoveryChunkExecutor.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This step executor executes recovery steps for the IV move to RRP.
 *
 */
@Component("RECOVERY_HYPERVISOR_IVrrpChunkExecutor")
@Scope("prototype")
public class IVRRPChunkExecutor extends HypervisorStepChunkExecutor {
    public String getPostScriptState() {
        return "IV_PRODUCTION";
    }

    public boolean isPrintSummary() {
        return true;
    }

    public List<String> addSteps() {
        HypervisorJobContext vnajc = getRecoveryJobContext();
        // This changes the shared context, and that affects which result messages the overrides
        // below return later. If recovery mode is already set, the move-to-production and
        // move-to-clone flags are left as they were.
        if (!vnajc.isRecoveryMode()) {
            // Force recovery and move to production if not already in recovery mode
            vnajc.setMode(HypervisorJobContext.Mode.RECOVERY);
            vnajc.setMoveToProduction(true);
            vnajc.setMoveToClone(false);
        }
        List<String> steps = new ArrayList<>();
        if (vnajc.isResuming()) {
            steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
            steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
            steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        }
        // Example: not in recovery mode and not resuming, the forced flag adds moveToProduction
        // and applyIPConfig, then vmotionVm and the nine end steps, giving 12 names.
        if (vnajc.isMoveToProduction()) {
            steps.add("RECOVERY_HYPERVISOR_moveToProductionStep");
            steps.add("RECOVERY_HYPERVISOR_applyIPConfigStep");
        }
        steps.add("RECOVERY_HYPERVISOR_vmotionVmStep");
        // The end steps come after the vMotion, so teardown follows the move.
        steps.addAll(IVEndChunkExecutor._addSteps());
        return steps;
    }

    public List<String> addCleanupSteps() {
        // While cancelling, the cleanup list is a copy of the IV end steps; otherwise it returns
        // null.
        if (getRecoveryJobContext().isCancelling()) {
            List<String> steps = new ArrayList<>();
            steps.addAll(IVEndChunkExecutor._addSteps());
            return steps;
        }
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        // The move-to-production flag, which addSteps may have forced on, picks the TEST_RRP
        // message; otherwise the RECOVER_RRP one is used. The failed and stopped results follow
        // the same split.
        if (getRecoveryJobContext().isMoveToProduction()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_RRP_STARTED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_RRP_STARTED;
        }
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        if (getRecoveryJobContext().isMoveToProduction()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_RRP_FAILED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_RRP_FAILED;
        }
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        // Success returns the same message whatever the move-to-production flag is.
        return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_RRP_ENDED;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        if (getRecoveryJobContext().isMoveToProduction()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_RRP_STOPPED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_RRP_STOPPED;
        }
    }

    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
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
     * CANNOT_OVERWRITE gives endIV, rrp and clone in insertion order, and RRP_FAILED gives endIV
     * and rrp. CLEANUP_FAILED gives a HashSet holding only endIV. Any other reason leaves the
     * result null rather than an empty set.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = null;

        switch (reason) {
        case CANNOT_OVERWRITE:
            jobActions = new LinkedHashSet<JobAction>();
            jobActions.add(HypervisorJobAction.endIV(getRecoveryJobContext()));
            jobActions.add(HypervisorJobAction.rrp(getJobsessionContext(), getRecoveryJobContext()));
            jobActions.add(HypervisorJobAction.cloneAction(getJobsessionContext(), getRecoveryJobContext()));
            break;
        case RRP_FAILED:
            jobActions = new LinkedHashSet<JobAction>();
            jobActions.add(HypervisorJobAction.endIV(getRecoveryJobContext()));
            jobActions.add(HypervisorJobAction.rrp(getJobsessionContext(), getRecoveryJobContext()));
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

    public Set<JobAction> getSuccessActions() {
        return null;
    }

    public void logStartSummary() {
        // No summary yet
    }

    public void logEndSummary() {
        // Passes both contexts to the static end-summary logger of IVRecoveryChunkExecutor.
        IVRecoveryChunkExecutor.logEndSummary(getJobsessionContext(), getRecoveryJobContext());
    }
}
