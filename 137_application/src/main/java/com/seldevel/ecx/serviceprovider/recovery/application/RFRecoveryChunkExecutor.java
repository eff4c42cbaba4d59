/*
 * Builds the full step list for a file restore job: wait for sessions, load catalog and storage
 * data (with the application storage loader swapped in), load volumes, run the hypervisor steps,
 * mount, restore files and then tear down. Unlike the database executor, this one has no snapshot
 * or production-mode branching, and teardown through the hypervisor end load steps and
 * RFCancelChunkExecutor.getRunSteps is part of every run. Auto cleanup reuses those same cancel
 * run steps. Failed actions follow the start-or-cancel pattern, and the end summary reports
 * restored files against the total.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.File;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.FileRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.NoNullArrayList;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_RFrecoveryChunkExecutor")
@Scope(value = "prototype")
public class RFRecoveryChunkExecutor extends ApplicationStepChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(RFRecoveryChunkExecutor.class);

    public String getPostScriptState() {
        return "RESTORE_FILE";
    }

    public List<String> addSteps() {

        List<String> steps = new NoNullArrayList();

        /**
         * Wait for sessions to be completed
         */
        steps.add("waitForSessionStep");

        /**
         * Catalog Request and Storage Data
         */
        steps.add("RECOVERY_APPLICATION_loadAppCatalogDataStep");

        // Applies the same in-place swap of the hypervisor storage loader as the database
        // executor. For example, a list with the hypervisor storage loader at index 1 gets the
        // application loader at index 1. Nothing is removed, because there is no snapshot branch
        // here.
        List<String> subSteps = com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getLoadSteps();
        //replace the hypervisor load storage step with application's version
        for (int i = 0; i < subSteps.size(); i++) {
            if (subSteps.get(i).equals("RECOVERY_HYPERVISOR_loadNetAppDataStep")) {
                subSteps.set(i, "RECOVERY_APPLICATION_loadAppStorageDataStep");
            }
        }
        steps.addAll(subSteps);

        /**
         * IA common Volume Loading
         */
        steps.add("RECOVERY_APPLICATION_OsVolumeLoadDataStep");

        /**
         * IA common Steps
         */
        steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getRunSteps());

        /**
         * Volume Mounting
         */
        steps.add("RECOVERY_APPLICATION_OsVolumeMountStep");

        /**
         * Restore Files
         */
        steps.add("RECOVERY_APPLICATION_FileRestoreStep");

        /**
         * Clean up
         */
        steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IAEndChunkExecutor.getLoadSteps());

        steps.addAll(RFCancelChunkExecutor.getRunSteps());

        return steps;
    }

    public List<String> addCleanupSteps() {
        HypervisorJobContext hjc = getRecoveryJobContext();
        // Cleanup runs only when auto cleanup is on and the job is not ending; unlike the database
        // executor, cancelling alone does not trigger it. For example, autoCleanup=true with
        // ending=false returns the cancel run steps.
        if (!(hjc.isAutoCleanup() && !hjc.isEnding())) return null;

        return RFCancelChunkExecutor.getRunSteps();
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_START;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_STARTFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_STARTED;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_STARTSTOPPED;
    }

    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        return LogMessages.INFO_SESSION_RESULT_RF_CANCELLED;
    }

    @Override
    public LogMessages getJobResultBeforeCleanup() {
        return LogMessages.INFO_SESSION_RESULT_RF_STARTFAILED_AUTOCLEAN;
    }

    @Override
    public LogMessages getJobResultAfterCleanup() {
        return LogMessages.INFO_SESSION_RESULT_RF_STARTFAILED_AUTOCLEANED;
    }

    /**
     * A file restore never schedules a follow-on task, whether it fails or succeeds.
     */
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        return null;
    }

    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;
    }

    /**
     * Without auto cleanup, offers start and cancel, or an empty set for NO_SOURCES. With auto
     * cleanup, only CLEANUP_FAILED gives a cancel action, and any other reason returns null.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        JobsessionContext jc = getJobsessionContext();
        if (!getRecoveryJobContext().isAutoCleanup()) {
            Set<JobAction> jobActions = new HashSet<>();
            if (reason != RecoveryJobException.Reason.NO_SOURCES) {
                jobActions.add(ApplicationJobAction.startRF(jc));
                jobActions.add(ApplicationJobAction.cancelRF(jc));
            }
            return jobActions;
        } else if (RecoveryJobException.Reason.CLEANUP_FAILED == reason) {
            Set<JobAction> jobActions = new HashSet<>();
            jobActions.add(ApplicationJobAction.cancelRF(jc));
            return jobActions;
        }
        return null;
    }

    /**
     * No actions are offered after success, because teardown already ran inside addSteps.
     */
    public Set<JobAction> getSuccessActions() {
        return null;
    }

    public void logStartSummary() {
        LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RF_START);
    }

    /**
     * Reports successes against all files in the repository, with no skipped adjustment. For
     * example, 10 files with 8 counted successful logs "8 of 10".
     */
    public void logEndSummary() {

        HypervisorJobContext rjc = getRecoveryJobContext();

        Collection<File> files = FileRepositoryFactory.get(getJobsessionContext()).getFiles();
        int total = files.size();
        int success = Util.getSuccessCount(rjc, files);

        LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RF_END, success, total);
    }
}
