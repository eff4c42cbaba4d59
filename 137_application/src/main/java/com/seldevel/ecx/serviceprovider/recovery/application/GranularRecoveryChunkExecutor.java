/*
 * Sets up a granular database restore chunk on top of RARecoveryChunkExecutor. It supplies a
 * single restore step, a status message for each job phase, the task that follows a success, and
 * the user actions offered after success or failure. The actions depend on the policy snapshot's
 * subtype. The subtype "file" yields file system browse and cancel actions, and any other subtype
 * yields granular actions. The class is a Spring prototype bean, so each lookup returns a fresh
 * instance.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_GRANULARrecoveryChunkExecutor")
@Scope("prototype")
public class GranularRecoveryChunkExecutor extends RARecoveryChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(GranularRecoveryChunkExecutor.class);

    @Override
    public List<String> getRestoreSteps() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_APPLICATION_GranularDatabaseRestoreStep");
        return steps;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_GRANULAR_START;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_GRANULAR_STARTFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_GRANULAR_STARTED;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_GRANULAR_STARTSTOPPED;
    }

    @Override
    public LogMessages getJobResultBeforeCleanup() {
        return LogMessages.INFO_SESSION_RESULT_GRANULAR_STARTFAILED_AUTOCLEAN;
    }

    @Override
    public LogMessages getJobResultAfterCleanup() {
        return LogMessages.INFO_SESSION_RESULT_GRANULAR_STARTFAILED_AUTOCLEANED;
    }

    /**
     * No follow-up task is produced after a failure. This is the same null value that
     * getSuccessTask returns when no rescan is needed.
     */
    @Override
    public JobTaskParameters getFailedTask(JobTaskParameters jp, Reason reason) {
        return null;
    }

    @Override
    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        // Expects the recovery job context to be a HypervisorJobContext; any other type
        // throws ClassCastException here.
        HypervisorJobContext hjc = getRecoveryJobContext();
        // The hypervisor context comes from the current job session. Only the rescan check below
        // reads it.
        HypervisorContext hc = HypervisorContext.get(getJobsessionContext());

        // When a rescan is needed, the incoming parameters object is reused: it gets the localized
        // rescan task name and the cluster rescan executor type, and that same object is returned.
        // Otherwise jp is left untouched and null is returned.
        if (hjc.isDelayedClusterRescanNeeded(hc)) {
            jp.setTaskType(LogUtil.getMessage(null, LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER, new Object[0]));
            jp.setTaskExecutorType("RECOVERY_HYPERVISOR_CLUSTER_RESCAN_TASK");
            return jp;
        }

        return null;
    }

    /**
     * There are three outcomes. Without auto-cleanup, NO_SOURCES gives an empty set and any other
     * reason gives two actions chosen by subtype. With auto-cleanup, CLEANUP_FAILED gives only
     * cancelGranular. Every other reason gives null, not an empty set.
     */
    @Override
    public Set<JobAction> getFailedActions(Reason reason) {
        JobsessionContext jc = getJobsessionContext();
        if (!getRecoveryJobContext().isAutoCleanup()) {
            Set<JobAction> jobActions = new HashSet<JobAction>();
            if (reason != Reason.NO_SOURCES) {
                // equals is called on the subtype, so the policy snapshot must have a non-null
                // subtype here.
                if (jc.getPolicySnapshot().getSubType().equals("file")) {
                    jobActions.add(ApplicationJobAction.browseFileSystem(jc));
                    jobActions.add(ApplicationJobAction.cancelFileSystem(jc));
                } else {
                    jobActions.add(ApplicationJobAction.startGranular(jc));
                    jobActions.add(ApplicationJobAction.cancelGranular(jc));
                }
            }
            return jobActions;
        } else {
            if (Reason.CLEANUP_FAILED == reason) {
                Set<JobAction> jobActions = new HashSet<JobAction>();
                jobActions.add(ApplicationJobAction.cancelGranular(jc));
                return jobActions;
            }
            return null;
        }
    }

    /**
     * This method never returns null. A non-file subtype gets only the cancel action, with no
     * start action, unlike the failure path.
     */
    @Override
    public Set<JobAction> getSuccessActions() {
        JobsessionContext jc = getJobsessionContext();
        Set<JobAction> jobActions = new HashSet<JobAction>();
        if (jc.getPolicySnapshot().getSubType().equals("file")) {
            jobActions.add(ApplicationJobAction.browseFileSystem(jc));
            jobActions.add(ApplicationJobAction.cancelFileSystem(jc));
        } 
        else {
            jobActions.add(ApplicationJobAction.cancelGranular(jc));
        }

        return jobActions;
    }

}
