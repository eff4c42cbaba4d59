/*
 * Supplies the fixed settings that the StorageStepChunkExecutor base uses for an RV cancel job: a
 * state name, an empty step list, a log message per job phase, and the actions to offer after a
 * failure. Most hooks return a constant or null. Only getFailedActions reads job state, through
 * the context held by the superclass.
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
 * Handler for cancelling a restore from a Snapshot (RV Recovery).
 */
@Component("RVcancelChunkExecutor")
@Scope("prototype")
public class RVCancelChunkExecutor extends StorageStepChunkExecutor {
    /**
     * Constant state name; RVRecoveryChunkExecutor returns RESTORE_VOLUME here instead.
     */
    public String getPostScriptState() {
        return "RESTORE_VOLUME_CANCEL";
    }

    /**
     * An empty, mutable list rather than null, so the cancel job lists no steps of its own;
     * addCleanupSteps returns null instead.
     */
    public List<String> addSteps() {
        return new ArrayList<String>();
    }

    public List<String> addCleanupSteps() {
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_RV_CANCEL;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_RV_CANCELFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_RV_CANCELLED;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        // No message for a stopped cancel, while the restore executor has one.
        return null;
    }

    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        // A cancelled cancel reports the same constant as a successful one.
        return LogMessages.INFO_SESSION_RESULT_RV_CANCELLED;
    }

    @Override
    public LogMessages getJobResultBeforeCleanup() {
        return null;
    }

    @Override
    public LogMessages getJobResultAfterCleanup() {
        return null;
    }

    /**
     * Both task hooks ignore their arguments and return null.
     */
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        return null;
    }

    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;
    }

    /**
     * Always returns exactly one cancelRV action, whatever the auto-cleanup setting. It
     * throws ClassCastException if the job context is not a StorageJobContext.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        StorageJobContext jc = getRecoveryJobContext();

        // A new set on each call, so a caller can change it without affecting later calls.
        Set<JobAction> jobActions = new HashSet<JobAction>();
        // do the RV cancel regardless of the autoCleanup setting
        jobActions.add(StorageJobAction.cancelRV(jc));
        return jobActions;
    }

    /**
     * Null rather than an empty set, unlike RVRecoveryChunkExecutor.getSuccessActions.
     */
    public Set<JobAction> getSuccessActions() {
        return null;
    }
}
