/*
 * Builds the ordered step list for a recovery job that restores application databases, along with
 * its cleanup steps, result messages, follow-on task, offered actions and summary logging.
 * addSteps takes the load steps from IARecoveryChunkExecutor, swaps in the application storage
 * loader, and then branches on the snapshot and production-mode options and on the policy subtype.
 * getRestoreSteps supplies the restore step, which sits between disabling and re-enabling log
 * backup. Cleanup and production-mode teardown reuse RACancelChunkExecutor.getRunSteps, gated by
 * the auto-cleanup, cancelling and ending flags of the recovery job context. logEndSummary reads
 * the databases from the repository and reports successes net of skipped ones.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.NoNullArrayList;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_RArecoveryChunkExecutor")
@Scope(value = "prototype")
public class RARecoveryChunkExecutor extends ApplicationStepChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(RARecoveryChunkExecutor.class);

    public String getPostScriptState() {
        return "RESTORE_APP";
    }

    public boolean isPrintSummary() {
        return true;
    }

    /**
     * Builds a fresh list on each call holding only the database restore step, so addSteps can
     * append it without sharing state with other callers.
     */
    public List<String> getRestoreSteps() {
        List<String> steps = new ArrayList<String>();

        steps.add("RECOVERY_APPLICATION_DatabaseRestoreStep");

        return steps;
    }

    public List<String> addSteps() {
        // Options are read once here and drive the snapshot and production-mode branches below.
        com.seldevel.ecx.serviceprovider.recovery.application.domain.Options options = com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext.get(getJobsessionContext());

        List<String> steps = new NoNullArrayList();

        /**
         * Wait for sessions to be completed
         */
        steps.add("waitForSessionStep");

        /**
         * Catalog Request and Storage Data
         */
        steps.add("RECOVERY_APPLICATION_loadAppCatalogDataStep");

        // The loop and the later remove act directly on the list that getLoadSteps returns.
        List<String> subSteps = com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getLoadSteps();
        //replace the hypervisor load storage step with application's version
        for (int i = 0; i < subSteps.size(); i++) {
            // The replacement keeps the step's position. For example, if the hypervisor storage
            // loader sits at index 2 of the load steps, the application storage loader takes index
            // 2 and the steps around it keep their order.
            if (subSteps.get(i).equals("RECOVERY_HYPERVISOR_loadNetAppDataStep")) {
                subSteps.set(i, "RECOVERY_APPLICATION_loadAppStorageDataStep");
            }
        }
        //if this is a snapshot, no need to load storage
        if (options.isSnapshot()) {
            // For a snapshot there is no storage copy to load, so the application storage loader
            // is dropped. This must run after the replacement loop, because before it the
            // application step name is not yet in the list. remove(Object) drops only the first
            // match.
            subSteps.remove("RECOVERY_APPLICATION_loadAppStorageDataStep");
        }
        //add application steps
        steps.addAll(subSteps);

        /**
         * Load Application Specific Data
         */
        steps.add("RECOVERY_APPLICATION_DatabaseLoadDataStep");

        /**
         * Run Validations
         */
        steps.add("RECOVERY_APPLICATION_DatabaseRestoreValidateStep");

        // Proxy run, proxy cleanup, post-proxy steps, cluster rescan and volume mount are added
        // only when restoring from a storage copy, not from a snapshot.
        if (!options.isSnapshot()) {
            /**
             * Make Storage Copy Available
             */
            steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getProxyRunSteps());

            steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getProxyCleanupSteps());

            steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getPostProxyRunSteps());

            steps.add("RECOVERY_APPLICATION_OsVolumeClusterRescanStep");

            /**
             * Volume Mounting
             * only for non-FS
             */
            if (!getJobsessionContext().getPolicySnapshot().getSubType().equals("file")) {
                steps.add("RECOVERY_APPLICATION_OsVolumeMountStep");
            }
        }

        /**
         * Mount and Restore Application Data
         */
        steps.add("RECOVERY_APPLICATION_DatabaseDisableLogBackupStep");
        // The restore steps always run between disabling and re-enabling log backup, whatever
        // getRestoreSteps returns.
        steps.addAll(getRestoreSteps());
        steps.add("RECOVERY_APPLICATION_DatabaseEnableLogBackupStep");

        /**
         * Run Script
         */
        if (options.isProductionMode()) {
            // In production mode the cancel executor's run steps are appended to the normal run.
            // Otherwise only the post-script step runs, and teardown is left to the cancel
            // actions.
            steps.addAll(RACancelChunkExecutor.getRunSteps());
        } else {
            steps.add("RECOVERY_SCRIPT_POST_RunExecutionStep");
        }

        return steps;
    }

    public List<String> addCleanupSteps() {
        HypervisorJobContext hjc = getRecoveryJobContext();
        // Returns null, meaning no cleanup, unless auto cleanup is on or the job is cancelling,
        // and the job is not already ending. For example, autoCleanup=true with ending=true gives
        // null, while cancelling=true with ending=false gives the cancel run steps.
        if (!((hjc.isAutoCleanup() || hjc.isCancelling()) && !hjc.isEnding())) return null;

        return RACancelChunkExecutor.getRunSteps();
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_RA_START;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_RA_STARTFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_RA_STARTED;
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
        return LogMessages.INFO_SESSION_RESULT_RA_STARTFAILED_AUTOCLEAN;
    }

    @Override
    public LogMessages getJobResultAfterCleanup() {
        return LogMessages.INFO_SESSION_RESULT_RA_STARTFAILED_AUTOCLEANED;
    }

    /**
     * A failed start never schedules a follow-on task.
     */
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        return null;
    }

    /**
     * When make permanent is enabled, prepares the instant-recovery task name and type. If a
     * delayed cluster rescan is needed, the rescan task is returned first and the instant-recovery
     * task is stored as the next task. Otherwise the instant-recovery task is returned, or null
     * when make permanent is disabled.
     */
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {

        HypervisorJobContext hjc = getRecoveryJobContext();

        String taskName = null;
        String taskType = null;

        if (hjc.isMakePermanentEnabled()) {
            taskName = LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_RA_IR, new Object[0]);
            taskType = "RECOVERY_APPLICATION_RA_IR_TASK";
        }

        HypervisorContext hc = HypervisorContext.get(getJobsessionContext());
        if (hjc.isDelayedClusterRescanNeeded(hc)) {
            // With make permanent disabled but a rescan needed, only the rescan task is returned
            // and no next task is recorded.
            if (taskName != null && taskType != null) {
                hjc.setNextTask(taskName, taskType);
            }

            jp.setTaskType(LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER, new Object[0]));
            jp.setTaskExecutorType("RECOVERY_HYPERVISOR_CLUSTER_RESCAN_TASK");
            return jp;
        } else if (taskName != null && taskType != null) {
            jp.setTaskType(taskName);
            jp.setTaskExecutorType(taskType);
            return jp;
        }
        return null;
    }

    /**
     * Without auto cleanup, offers start and cancel, or an empty set when the reason is
     * NO_SOURCES. With auto cleanup, only CLEANUP_FAILED yields a cancel action, and every other
     * reason returns null.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        JobsessionContext jc = getJobsessionContext();
        if (!getRecoveryJobContext().isAutoCleanup()) {
            Set<JobAction> jobActions = new HashSet<>();
            if (reason != RecoveryJobException.Reason.NO_SOURCES) {
                jobActions.add(ApplicationJobAction.startRA(jc));
                jobActions.add(ApplicationJobAction.cancelRA(jc));
            }
            return jobActions;
        } else if (RecoveryJobException.Reason.CLEANUP_FAILED == reason) {
            Set<JobAction> jobActions = new HashSet<>();
            jobActions.add(ApplicationJobAction.cancelRA(jc));
            return jobActions;
        }
        return null;
    }

    /**
     * Picks the actions offered after a successful start by checking, in order,
     * make-permanent-user, then make-permanent-enabled, then test mode. A fresh set is returned
     * each time, and it may be empty.
     */
    public Set<JobAction> getSuccessActions() {

        JobsessionContext jc = getJobsessionContext();

        com.seldevel.ecx.serviceprovider.recovery.application.domain.Options options = com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext.get(jc);

        Set<JobAction> jobActions = new HashSet<>();
        StorageContext sc = StorageContext.get(jc);
        if (getRecoveryJobContext().isMakePermanentUser()) {
            // Instant recovery is offered when volume split is supported at any time or the job
            // has VMDKs; otherwise a warning is logged. Cancel is offered in this branch either
            // way.
            if (getRecoveryJobContext().isVolumeSplitSupportedAnyTime(sc) || !getRecoveryJobContext().getVmdks().isEmpty()) {
                jobActions.add(ApplicationJobAction.irRA(jc));
            } else {
                LogUtil.jobLogWarn(logger, com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.NO_MAKE_PERMANENT_ACTION);
            }
            jobActions.add(ApplicationJobAction.cancelRA(jc));
        } else if (getRecoveryJobContext().isMakePermanentEnabled()) {
            // With make permanent enabled, cancel is offered only when volume split is not
            // supported.
            if (!getRecoveryJobContext().isVolumeSplitSupported(sc)) {
                jobActions.add(ApplicationJobAction.cancelRA(jc));
            }
        } else {
            // With neither make-permanent flag set, cancel is offered only in test mode, so a
            // non-test run gets an empty set.
            if (options.isTestMode()) {
                jobActions.add(ApplicationJobAction.cancelRA(jc));
            }
        }

        return jobActions;
    }

    /**
     * Chooses the summary by resume state and policy subtype. k8s and openshift share the K8S
     * message, and a null session context falls back to the generic message.
     */
    public void logStartSummary() {

        HypervisorJobContext rjc = getRecoveryJobContext();
        JobsessionContext jc = getJobsessionContext();

        if (rjc.isResuming()) {
            if (jc != null) {
                if (jc.getPolicySnapshot().getSubType().equals("k8s")) {
                    LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_K8S_RESUME);
                }
                else if (jc.getPolicySnapshot().getSubType().equals("openshift")) {
                    LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_K8S_RESUME);
                } else if (jc.getPolicySnapshot().getSubType().equals("file")) {
                    LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_FS_RESUME);
                } else {
                    LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_RESUME);
                }
            } else {
                LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_RESUME);
            }
        } else {
            if (jc != null) {
                if (jc.getPolicySnapshot().getSubType().equals("k8s")) {
                    LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_K8S_START);
                } else if (jc.getPolicySnapshot().getSubType().equals("openshift")) {
                    LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_K8S_START);
                } else if (jc.getPolicySnapshot().getSubType().equals("file")) {
                    LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_FS_START);
                } else {
                    LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_START);
                }
            } else {
                LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_START);
            }
        }
    }

    public void logEndSummary() {

        HypervisorJobContext rjc = getRecoveryJobContext();
        JobsessionContext jc = getJobsessionContext();

        com.seldevel.ecx.serviceprovider.recovery.application.domain.Options options = com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext.get(jc);

        // The end summary is logged only when the job failed or is not in production mode.
        if (rjc.isFailed() || !options.isProductionMode()) {
            logEndSummary(jc, rjc);
        }
    }

    /**
     * Counts all databases in the repository, takes the success count from Util, and subtracts the
     * skipped ones. For example, 5 databases, a success count of 4 and 1 skipped give "3 of 5",
     * plus "1 of 5 skipped" for k8s or openshift. The skipped line is logged only for those two
     * subtypes.
     */
    public static void logEndSummary(JobsessionContext jc, HypervisorJobContext rjc) {
        Collection<Database> dbs = DatabaseRepositoryFactory.get(jc).getDatabases();
        int total = dbs.size();
        int success = Util.getSuccessCount(rjc, dbs);

        //count the skipped databases; they are not reported as successful
        int skipped = 0;
        for (Database db : dbs) {
            if (db.getSkipped())
                skipped++;
        }

        success = success - skipped;

        if (jc.getPolicySnapshot().getSubType().equals("k8s")) {
            LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_K8S_END, success, total);
            if (skipped > 0) {
                LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_K8S_SKIPPED, skipped, total);
            }
        } else if (jc.getPolicySnapshot().getSubType().equals("openshift")) {
            LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_K8S_END, success, total);
            if (skipped > 0) {
                LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_K8S_SKIPPED, skipped, total);
            }
        } else if (jc.getPolicySnapshot().getSubType().equals("file")) {
            LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_FS_END, success, total);
        } else {
            LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_RA_END, success, total);
        }
    }
}
