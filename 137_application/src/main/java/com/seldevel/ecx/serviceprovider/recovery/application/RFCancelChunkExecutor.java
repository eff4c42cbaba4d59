/*
 * Builds the steps that tear down a file restore: volume unmount, the hypervisor end steps and a
 * volume rescan. If the job is resuming, it first schedules cleanup and reloads catalog, storage
 * and volume data. addSteps marks the recovery job context as ending before it builds the list.
 * The static getRunSteps is shared with RFRecoveryChunkExecutor, which appends it to every run and
 * returns it for auto cleanup. Failure offers cancel or force cancel, and no follow-on tasks or
 * success actions are produced.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Chunk Executor for a FS Cancel Job.
 */

@Component("RECOVERY_APPLICATION_RFcancelChunkExecutor")
@Scope(value = "prototype")
public class RFCancelChunkExecutor extends ApplicationStepChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(RFCancelChunkExecutor.class);

    public String getPostScriptState() {
        return "RESTORE_FILE_CANCEL";
    }

    /**
     * Builds a fresh list on each call. Volumes are unmounted before the production copies are
     * cleaned up, and the rescan comes last so it sees the final state.
     */
    public static List<String> getRunSteps() {

        List<String> steps = new ArrayList<String>();

        /**
         * Volume Un-Mounting
         */
        steps.add("RECOVERY_APPLICATION_OsVolumeCleanupStep");

        /**
         * Cleanup production copies
         */
        steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IAEndChunkExecutor.getRunSteps());

        /**
         * Rescan
         */
        steps.add("RECOVERY_APPLICATION_OsVolumeRescanStep");

        return steps;
    }

    public List<String> addSteps() {
        HypervisorJobContext hjc = getRecoveryJobContext();

        // Setting ending makes the recovery executors' addCleanupSteps return null for this job
        // context, so the teardown does not trigger another cleanup.
        hjc.setEnding(true);

        List<String> steps = new ArrayList<String>();

        // Only a resumed job schedules cleanup and reloads catalog, storage and volume data. A
        // fresh cancel goes straight to the three run-step groups.
        if (hjc.isResuming()) {
            /**
             * Catalog Request and Storage Data
             */
            steps.add("autoScheduleCleanupStep");

            steps.add("RECOVERY_APPLICATION_loadAppCatalogDataStep");

            steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IAEndChunkExecutor.getLoadSteps());

            steps.add("RECOVERY_APPLICATION_OsVolumeLoadDataStep");
        }

        steps.addAll(getRunSteps());

        return steps;
    }

    /**
     * A cancel job has no cleanup phase, which matches the null cleanup messages below.
     */
    public List<String> addCleanupSteps() {
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_CANCEL;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_CANCELFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_CANCELLED;
    }

    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_CANCELLED;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_STARTSTOPPED;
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

    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        JobsessionContext jc = getJobsessionContext();
        Set<JobAction> jobActions = new LinkedHashSet<>();
        // NO_SOURCES and RESOURCE_NOT_FOUND return an empty set, since there is nothing left to
        // cancel. For other reasons, plain cancel is offered unless cleanup is best effort, and
        // force cancel is always offered. The LinkedHashSet keeps cancel ahead of force.
        if (reason == RecoveryJobException.Reason.NO_SOURCES || reason == RecoveryJobException.Reason.RESOURCE_NOT_FOUND) {
            //Nothing to do
        } else {
            if (!getRecoveryJobContext().isBestEffortCleanup()) {
                jobActions.add(ApplicationJobAction.cancelRF(jc));
            }
            jobActions.add(ApplicationJobAction.cancelRFForce(jc));
        }
        return jobActions;
    }

    public Set<JobAction> getSuccessActions() {
        return null;
    }

    public void logStartSummary() {
        LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RF_CLEANUP);
    }

    /**
     * A cancel job logs no end summary.
     */
    public void logEndSummary() {

    }
}
