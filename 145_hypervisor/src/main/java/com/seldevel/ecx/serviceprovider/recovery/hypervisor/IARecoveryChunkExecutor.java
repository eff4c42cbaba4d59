package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_IArecoveryChunkExecutor")
@Scope("prototype")
public class IARecoveryChunkExecutor extends HypervisorStepChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(IARecoveryChunkExecutor.class);


    // Constructors
    public IARecoveryChunkExecutor() {
    }


    /**
     * GetPostScriptState
     *
     * Returns instant access recovery or instant access permanent based on
     * context make permanent selection
     */
    public String getPostScriptState() {
        HypervisorJobContext rjc = getRecoveryJobContext();
        // The state string depends only on the make-permanent flag: IA_PERMANENT when it is set,
        // IA otherwise.
        if (rjc.isMakePermanentEnabled()) {
            return "IA_PERMANENT";
        } else {
            return "IA";
        }
    }

    /**
     * getLoadSteps
     *
     * Returns expanded list including load data steps.
     */
    public static List<String> getLoadSteps() {
        // Each static step getter builds a new list, so callers may append to the result without
        // affecting later calls.
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_SCRIPT_PRE_RunExecutionStep");
        steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
        steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
        steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        return steps;
    }

    /**
     * getProxyRunSteps
     *
     * Returns expanded list including proxy steps including:
     *    create temp snapshot
     *    create snapshot clone
     *    Create disk
     *    mount NFS Volume
     *    mount storage proxy volume
     *    mount CIFS Volume
     *    mount NFS Datastore
     *    Map Lun Proxy
     *    Locate Lun Proxy
     *    Mount vmdk Proxy
     */
    public static List<String> getProxyRunSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_HYPERVISOR_CreateTempSnapshotStep");
        steps.add("RECOVERY_HYPERVISOR_createSnapshotCloneStep");
        steps.add("RECOVERY_TSM_IA_CREATE_DISK_CmdExecutionStep");
        steps.add("RECOVERY_HYPERVISOR_mountNfsVolumeStep");
        steps.add("RECOVERY_HYPERVISOR_mountStorageProxyVolStep");
        steps.add("RECOVERY_HYPERVISOR_mountCifsVolumeStep");
        steps.add("RECOVERY_HYPERVISOR_mountNfsDatastoreStep");
        steps.add("RECOVERY_HYPERVISOR_MapLunProxyStep");
        steps.add("RECOVERY_HYPERVISOR_LocateLunProxyStep");
        steps.add("RECOVERY_HYPERVISOR_MountVmdkProxyStep");
        return steps;
    }

    /**
     * getProxyCleanupSteps
     *
     * Returns list of proxy cleanup steps including Unmount vmdk, dismount
     * snapshot/clones and rescan lun's
     */
    public static List<String> getProxyCleanupSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_HYPERVISOR_UnmountVmdkStep");
        steps.add("RECOVERY_HYPERVISOR_DismountSnapshotCloneProxyStep");
        steps.add("RECOVERY_HYPERVISOR_RescanLunProxyStep");
        return steps;
    }

    /**
     * getPostProxyRunSteps
     *
     * Returns regular instant access recovery steps including:
     *     Map original LUN
     *     Locate original LUN
     *     Mount original volume
     *     Mount original vmdk
     *     Mount original vmdk restore
     *     Restore vmdk
     *     Mount attachment
     */
    public static List<String> getPostProxyRunSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_HYPERVISOR_mapLunStep");
        steps.add("RECOVERY_HYPERVISOR_locateLunStep");
        steps.add("RECOVERY_HYPERVISOR_MountHypervisorVolumeStep");
        steps.add("RECOVERY_HYPERVISOR_mountVmdkStep");
        steps.add("RECOVERY_HYPERVISOR_MountVmdkRestoreStep");
        steps.add("RECOVERY_HYPERVISOR_RestoreVmdkStep");
        steps.add("RECOVERY_HYPERVISOR_MountAttachmentStep");
        return steps;
    }

    /**
     * getRunSteps
     *
     * Returns proxy run steps followed by post proxy run steps
     */
    public static List<String> getRunSteps() {
        // Proxy steps must run before post-proxy steps: the proxy LUN, clone and vmdk are prepared
        // before the original LUN and volume are mapped and mounted.
        List<String> steps = new ArrayList<String>();
        steps.addAll(getProxyRunSteps());
        steps.addAll(getPostProxyRunSteps());
        return steps;
    }

    /**
     * getSteps
     *
     * Returns list of all load and run step names
     */
    public static List<String> getSteps() {
        // Load steps come first, so catalog and storage data are available before any run step.
        List<String> steps = new ArrayList<String>();
        steps.addAll(getLoadSteps());
        steps.addAll(getRunSteps());
        return steps;
    }

    /**
     * AddSteps
     *
     * Returns wait for session step, load and run steps, and the post script
     * step unless make permanent is enabled
     */
    public List<String> addSteps() {
        // Step order matters: wait for the session, then 4 load steps, 10 proxy steps and 7
        // post-proxy steps. That gives 22 names with make permanent enabled, and 23 when the post
        // script step is appended.
        List<String> steps = new ArrayList<String>();
        steps.add("waitForSessionStep");
        steps.addAll(getSteps());
        HypervisorJobContext rjc = getRecoveryJobContext();
        // The post script step is skipped when make permanent is enabled.
        if (!rjc.isMakePermanentEnabled()) {
            steps.add("RECOVERY_SCRIPT_POST_RunExecutionStep");
        }
        return steps;
    }

    /**
     * AddCleanupSteps
     *
     * Returns end instant access run steps when auto cleanup is enabled, otherwise null
     */
    public List<String> addCleanupSteps() {
        // Cleanup reuses the end-IA run steps, so a failed start is undone the same way a normal
        // end is. Without auto cleanup it returns null, not an empty list.
        HypervisorJobContext vnajc = getRecoveryJobContext();
        if (vnajc.isAutoCleanup()) {
            return IAEndChunkExecutor.getRunSteps();
        }
        return null;
    }

    /**
     * Return job result before execution code
     */
    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_START;
    }
    /**
     * Return job result after failed execution code
     */
    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED;
    }
    /**
     * Return job result after success execution code
     */
    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTED;
    }
    /**
     * Return job result after stopped execution code
     */
    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTSTOPPED;
    }
    /**
     * Return job result after cancelled execution code
     */
    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_CANCELLED;
    }
    /**
     * Return job result before cleanup code
     */
    @Override
    public LogMessages getJobResultBeforeCleanup() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEAN;
    }
    /**
     * Return job result after cleanup code
     */
    @Override
    public LogMessages getJobResultAfterCleanup() {
        return LogMessages.INFO_SESSION_RESULT_IA_STARTFAILED_AUTOCLEANED;
    }

    /**
     * getFailedTask
     *
     * Returns null
     */
    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        // A failed start never schedules a follow-up task; recovery is left to the failed actions
        // and cleanup steps.
        return null;
    }

    /**
     * Return Make Permanent Message
     */
    LogMessages getMessageMakePermTask() {
        return LogMessages.INFO_TASK_NAME_IA_IR;
    }

    /**
     * Return make permanent
     */
     String getTaskMakePerm() {
        return "RECOVERY_HYPERVISOR_IA_IR_TASK";
    }

    /**
     * GetSuccessTask
     *
     * Returns cluster rescan task, make permanent task or null
     */
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        // Picks the follow-up task after a successful start. The make-permanent task is chosen
        // only when make permanent is enabled and the job is not streaming. A delayed cluster
        // rescan takes precedence over it. `jp` is changed in place and returned, or null is
        // returned when there is no follow-up task.
        String taskName = null;
        String taskType = null;

        HypervisorJobContext vnajc = getRecoveryJobContext();
        if (vnajc.isMakePermanentEnabled() && !vnajc.isStreaming()) {
            taskName = LogUtil.getMessage(null, getMessageMakePermTask());
            taskType = getTaskMakePerm();
        }

        HypervisorContext hc = HypervisorContext.get(getJobsessionContext());
        if (vnajc.isDelayedClusterRescanNeeded(hc)) {
            if (taskName != null && taskType != null) {
                // The make-permanent task is parked in the context as the next task, so it still
                // runs after the cluster rescan rather than being lost.
                vnajc.setNextTask(taskName, taskType);
            }
            jp.setTaskType(LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER));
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
     * GetActionStart
     *
     * Returns action to start IA
     */
    public JobAction getActionStart () {
        return HypervisorJobAction.startIA(getRecoveryJobContext());
    }

    /**
     * GetActionCancel
     *
     * Returns action to cancel IA
     */
    public JobAction getActionCancel () {
        return HypervisorJobAction.cancelIA(getRecoveryJobContext());
    }

    /**
     * GetActionIR
     *
     * Returns instant recovery action for IA
     */
    public JobAction getActionIR () {
        return HypervisorJobAction.IRIA(getRecoveryJobContext());
    }

    /**
     * GetActionEnd
     *
     * Returns action to end IA
     */
    public JobAction getActionEnd () {
        return HypervisorJobAction.endIA(getRecoveryJobContext());
    }

    /**
     * GetFailedActions
     *
     * Returns actions based on failure reason and auto-cleanup setting
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        // Without auto cleanup the user gets start and cancel, so a failed start can be retried or
        // abandoned. NO_SOURCES yields an empty set instead, because there is nothing to retry.
        if (!getRecoveryJobContext().isAutoCleanup()) {
            Set<JobAction> jobActions = new HashSet<JobAction>();
            if (reason != RecoveryJobException.Reason.NO_SOURCES) {
                jobActions.add(getActionStart());
                jobActions.add(getActionCancel());
            }
            return jobActions;
        }
        // With auto cleanup, only a failed cleanup offers cancel. Every other reason returns null,
        // not an empty set.
        if (RecoveryJobException.Reason.CLEANUP_FAILED == reason) {
            Set<JobAction> jobActions = new HashSet<JobAction>();
            jobActions.add(getActionCancel());
            return jobActions;
        }
        return null;
    }

    /**
     * GetSuccessActions
     *
     * Returns end or instant recovery action
     */
    public Set<JobAction> getSuccessActions() {
        // Offers user actions after a successful start. A streaming job gets an empty set, not
        // null. A user-chosen make permanent always offers end. It also offers instant recovery,
        // except when volume split is never supported and there are no vmdks; in that case only a
        // warning is logged.
        Set<JobAction> jobActions = new HashSet<JobAction>();
        StorageContext sc = StorageContext.get(getJobsessionContext());
        if (getRecoveryJobContext().isMakePermanentUser() && !getRecoveryJobContext().isStreaming()) {
            if (!getRecoveryJobContext().isVolumeSplitSupportedAnyTime(sc) && getRecoveryJobContext().getVmdks().isEmpty()) {
                LogUtil.jobLogWarn(logger, LogMessages.NO_MAKE_PERMANENT_ACTION);
            } else {
                jobActions.add(getActionIR());
            }
            jobActions.add(getActionEnd());
        } else if (getRecoveryJobContext().isMakePermanentEnabled() && !getRecoveryJobContext().isStreaming()) {
            if (!getRecoveryJobContext().isVolumeSplitSupported(sc)) {
                jobActions.add(getActionEnd());
            }
        } else if (!getRecoveryJobContext().isStreaming()) {
            jobActions.add(getActionEnd());
        }

        return jobActions;
    }

    /**
     * LogStartSummary
     *
     * Logs start or resume summary
     */
    public void logStartSummary() {
        HypervisorJobContext rjc = getRecoveryJobContext();
        // A resumed job logs the resume summary instead of the start summary.
        if (!rjc.isResuming()) {
            LogUtil.jobLogSummary(logger, getMessageStart());
        } else {
            LogUtil.jobLogSummary(logger, getMessageResume());
        }
    }

    /**
     * Returns list of vmdk's
     */
    public Collection<? extends HypervisorJobContext.Source> getSources(HypervisorJobContext rjc) {
        // Only vmdks count as sources, so the end summary totals are per vmdk.
        return rjc.getVmdks();
    }

    /**
     * LogEndSummary
     *
     * Logs completion summary for total successful and total vmdk sources
     */
    public void logEndSummary() {
        HypervisorJobContext rjc = getRecoveryJobContext();
        Collection<? extends HypervisorJobContext.Source> sources = getSources(rjc);
        // For example, 3 successful out of 5 vmdks logs a summary with success 3 and total 5. An
        // empty vmdk collection logs 0 of 0.
        int total = sources.size();
        int success = Util.getSuccessCount(rjc, sources);
        LogUtil.jobLogSummary(logger, getMessageEnd(), success, total);
    }

    /**
     * Returns start summary code
     */
    public LogMessages getMessageStart() {
        return  LogMessages.SUMMARY_IA_START;
    }

    /**
     * Returns resume summary code
     */
    public LogMessages getMessageResume() {
        return LogMessages.SUMMARY_IA_RESUME;
    }

    /**
     * Returns end summary code
     */
    public LogMessages getMessageEnd() {
        return LogMessages.SUMMARY_IA_END;
    }

}
