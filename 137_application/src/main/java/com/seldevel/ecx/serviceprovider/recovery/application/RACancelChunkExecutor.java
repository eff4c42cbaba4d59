/*
 * Builds the step plan for cancelling an RA job. addSteps marks the job context as ending and,
 * when the job is resuming, puts reload steps ahead of the fixed cancel steps from getRunSteps. It
 * then installs an ApplicationStatisticsUpdater on that same context. On failure it chooses cancel
 * actions by the failure reason and the best-effort flag, while most other hooks return null.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IAEndChunkExecutor;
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

@Component("RECOVERY_APPLICATION_RAcancelChunkExecutor")
@Scope("prototype")
public class RACancelChunkExecutor extends ApplicationStepChunkExecutor{

    private static final Logger logger = LoggerFactory.getLogger(RACancelChunkExecutor.class);

    public String getPostScriptState() {

        return "RESTORE_APP_CANCEL";
    }

    /**
     * Builds a new list on each call, so callers may change it. Order: enable log backup, database
     * cleanup and OS volume cleanup, then the IA end run steps, and the OS volume rescan last.
     */
    public static List<String> getRunSteps() {

        List<String> steps = new ArrayList<>();

        steps.add("RECOVERY_APPLICATION_DatabaseEnableLogBackupStep");
        steps.add("RECOVERY_APPLICATION_DatabaseCleanupStep");
        steps.add("RECOVERY_APPLICATION_OsVolumeCleanupStep");
        steps.addAll(IAEndChunkExecutor.getRunSteps());
        steps.add("RECOVERY_APPLICATION_OsVolumeRescanStep");
        return steps;
    }

    public List<String> addSteps() {

        HypervisorJobContext hjc = getRecoveryJobContext();

        // Mark the job as ending.
        hjc.setEnding(true);
        List<String> steps = new ArrayList<>();

        // If we are resuming, we need to add some more steps.
        if (hjc.isResuming()) {

            steps.add("autoScheduleCleanupStep");
            steps.add("RECOVERY_APPLICATION_loadAppCatalogDataStep");
            steps.addAll(IAEndChunkExecutor.getLoadSteps());
            steps.add("RECOVERY_APPLICATION_DatabaseLoadDataStep");
        }

        steps.addAll(getRunSteps());

        // The updater is built from the task's session context and this job context, and replaces
        // any updater set earlier on the context.
        hjc.setStatisticsUpdater(new ApplicationStatisticsUpdater(getTaskContext().getJobsessionContext(), hjc));
        return steps;
    }

    public List<String> addCleanupSteps() {

        // Null here means there are no cleanup steps; callers must handle null rather than an
        // empty list.
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {

        return LogMessages.INFO_SESSION_RESULT_RA_CANCEL;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {

        return LogMessages.INFO_SESSION_RESULT_RA_CANCELFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {

        return LogMessages.INFO_SESSION_RESULT_RA_CANCELLED;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {

        return LogMessages.INFO_SESSION_RESULT_RA_STARTSTOPPED;
    }

    @Override
    public LogMessages getJobResultAfterCancelledExecution() {

        return LogMessages.INFO_SESSION_RESULT_RA_CANCELLED;
    }

    @Override
    public LogMessages getJobResultBeforeCleanup() {

        return null;
    }

    @Override
    public LogMessages getJobResultAfterCleanup() {

        return null;
    }

    public JobTaskParameters getFailedTask(JobTaskParameters jp, Reason reason) {

        return null;
    }

    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {

        return null;
    }

    /**
     * Example: NO_SOURCES or RESOURCE_NOT_FOUND gives an empty set. Any other reason, including
     * null, gives only cancelRAForce when best-effort cleanup is on, and otherwise cancelRA then
     * cancelRAForce. The LinkedHashSet keeps that order.
     */
    public Set<JobAction> getFailedActions(Reason reason) {

        JobsessionContext jc = getJobsessionContext();
        Set<JobAction> jobActions = new LinkedHashSet<>();

        if (reason != Reason.NO_SOURCES && reason != Reason.RESOURCE_NOT_FOUND) {

            if (!getRecoveryJobContext().isBestEffortCleanup()) {

                jobActions.add(ApplicationJobAction.cancelRA(jc));
            }
            jobActions.add(ApplicationJobAction.cancelRAForce(jc));
        }
        return jobActions;
    }

    public Set<JobAction> getSuccessActions() {

        return null;
    }

    public void logStartSummary() {

        LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_CLEANUP);
    }

    public void logEndSummary() {

    }
}
