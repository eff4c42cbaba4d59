/*
 * Configures the RV restore job that the StorageStepChunkExecutor base drives. It names three
 * steps and gives a log message for each phase, including the auto-cleanup phases. It also
 * supplies the actions to offer after failure or success. Only getFailedActions depends on job
 * state: it reads the auto-cleanup flag from the context held by the superclass.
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
 * Handler restoring back from a Snapshot (RV Recovery).
 */
@Component("RVrecoveryChunkExecutor")
@Scope("prototype")
public class RVRecoveryChunkExecutor extends StorageStepChunkExecutor {
    public String getPostScriptState() {
        return "RESTORE_VOLUME";
    }

    public List<String> addSteps() {
        // Returned in insertion order: both data-loading steps come before restoreVolumeStep, and
        // the list is rebuilt on each call.
        List<String> steps = new ArrayList<String>();
        steps.add("loadCatalogDataStep");
        steps.add("loadStorageDataStep");
        steps.add("restoreVolumeStep");
        return steps;
    }

    public List<String> addCleanupSteps() {
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_RV_START;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_RV_STARTFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_RV_STARTED;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        // Unlike the cancel executor, a stopped restore has its own message.
        return LogMessages.INFO_SESSION_RESULT_RV_STARTSTOPPED;
    }

    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        // Reuses the cancel job's RV_CANCELLED constant, so a cancelled restore and a completed
        // cancel report the same result.
        return LogMessages.INFO_SESSION_RESULT_RV_CANCELLED;
    }

    @Override
    public LogMessages getJobResultBeforeCleanup() {
        // Both cleanup messages are the STARTFAILED auto-clean variants, tying the cleanup phase
        // to a failed start.
        return LogMessages.INFO_SESSION_RESULT_RV_STARTFAILED_AUTOCLEAN;
    }

    @Override
    public LogMessages getJobResultAfterCleanup() {
        return LogMessages.INFO_SESSION_RESULT_RV_STARTFAILED_AUTOCLEANED;
    }

    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        return null;
    }

    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;
    }

    /**
     * Returns null when auto-cleanup is on, so no failure actions are offered. Otherwise it
     * returns both startRV and cancelRV in a HashSet, which keeps no order between them. It
     * throws ClassCastException for any other context type.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        StorageJobContext jc = getRecoveryJobContext();
        // Reads the context again instead of using jc; both values come from the same getter.
        if (!getRecoveryJobContext().isAutoCleanup()) {
            Set<JobAction> jobActions = new HashSet<JobAction>();
            jobActions.add(StorageJobAction.startRV(jc));
            jobActions.add(StorageJobAction.cancelRV(jc));
            return jobActions;
        }
        // With auto-cleanup on, null is returned rather than an empty set.
        return null;
    }

    public Set<JobAction> getSuccessActions() {
        // A fresh empty set, never null, unlike the null the cancel executor returns here.
        Set<JobAction> jobActions = new HashSet<JobAction>();
        return jobActions;
    }
}
