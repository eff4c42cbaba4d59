/*
 * Cancels an instant-VM session by reusing the step list it inherits through IVEndChunkExecutor
 * and overriding only what the cancel case changes. The post-script state and result codes are
 * cancel-specific, and the latter are chosen by whether the job context is in test mode. It has no
 * cleanup steps and no cleanup codes, and it never offers a follow-on task or success actions. On
 * failure it offers cancel and force-cancel actions.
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

@Component("RECOVERY_HYPERVISOR_IVcancelChunkExecutor")
@Scope("prototype")
public class IVCancelChunkExecutor extends IVEndChunkExecutor {

    /**
     *  Constructors
     */
    public IVCancelChunkExecutor() {
    }

    /**
     * GetPostScriptState
     *
     * Returns IV_CANCEL
     */
    @Override
    public String getPostScriptState() {
        // This state string is what the inherited steps see as the post-script state, in place of
        // whatever IVEndChunkExecutor reports.
        return "IV_CANCEL";
    }

    /**
     * AddCleanupSteps
     *
     * Returns null
     */
    @Override
    public List<String> addCleanupSteps() {
        // A cancel run gets no cleanup pass, so a failed cancel is left for the failure actions
        // below.
        return null;
    }

    /**
     * Return job result before execution code
     */
    @Override
    public LogMessages getJobResultBeforeExecution() {
        // Test mode picks the TEST message and any other mode picks RECOVER; the two methods below
        // make the same choice.
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CANCEL;
        }
        return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCEL;
    }

    /**
     * Return job result after failed execution code
     */
    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CANCELFAILED;
        }
        return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELFAILED;
    }

    /**
     * Return job result after success execution code
     */
    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_CANCELLED;
        }
        return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_CANCELLED;
    }

    /**
     * Return job result after stopped execution code
     */
    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        // Returning null here and in the two cleanup methods below means this executor supplies no
        // code for those phases.
        return null;
    }

    /**
     * Return job result before cleanup code
     */
    @Override
    public LogMessages getJobResultBeforeCleanup() {
        return null;
    }
    /**
     * Return job result after cleanup code
     */
    @Override
    public LogMessages getJobResultAfterCleanup() {
        return null;
    }

    /**
     * getFailedTask
     *
     * Returns null
     */
    @Override
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        // A cancel never chains a further task, whether it fails or succeeds.
        return null;
    }

    /**
     * GetSuccessTask
     *
     * Returns null
     */
    @Override
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;
    }

    /**
     * GetFailedActions
     *
     * Returns set containing cancel and force cancel actions
     */
    @Override
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        // LinkedHashSet keeps the order of insertion, so when both actions are present, cancel
        // comes before force cancel.
        Set<JobAction> jobActions = new LinkedHashSet<JobAction>();
        // NO_SOURCES yields an empty set, not null, so the caller gets no actions offered.
        if (reason != RecoveryJobException.Reason.NO_SOURCES) {
            HypervisorJobContext hjc = getRecoveryJobContext();
            // With best-effort cleanup, only force cancel is offered; otherwise both cancel and
            // force cancel are offered.
            if (!hjc.isBestEffortCleanup()) {
                jobActions.add(HypervisorJobAction.cancelIV(hjc));
            }
            jobActions.add(HypervisorJobAction.cancelIVForce(hjc));
        }
        return jobActions;

    }

    /**
     * GetSuccessActions
     *
     * Returns null
     */
    @Override
    public Set<JobAction> getSuccessActions() {
        // A successful cancel offers no further actions.
        return null;
    }
}
