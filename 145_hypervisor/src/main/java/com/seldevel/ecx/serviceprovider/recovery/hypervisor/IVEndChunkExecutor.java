/*
 * Builds the ordered list of step names that ends an IV session and picks the session result
 * messages and follow-up job actions for it. The shared tail of the list, from _addSteps, deletes
 * the VM and vApp, unmounts the datastore and the storage proxy volume, removes the static target,
 * destroys and dismounts the snapshot clone, rescans LUNs and runs the post script. addSteps marks
 * the shared HypervisorJobContext as ending. When the job is resuming, it puts cleanup scheduling
 * and data reload steps before that tail. IVRRPChunkExecutor reuses the same tail through the
 * static _addSteps.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This step executor executes recovery steps for the finish of the IV Recovery Session.
 */
@Component("RECOVERY_HYPERVISOR_IVendChunkExecutor")
@Scope("prototype")
public class IVEndChunkExecutor extends HypervisorStepChunkExecutor {
    // Logger
    private static final Logger logger = LoggerFactory.getLogger(IVEndChunkExecutor.class);

    /**
     * Gives the same nine step names as _addSteps, in a new list on each call.
     */
    public static List<String> getRunSteps() {
        return _addSteps();
    }

    /**
     * Each call builds a new mutable list, so callers such as addSteps and IVRRPChunkExecutor can
     * add to or copy from it without affecting one another.
     */
    public static List<String> _addSteps() {
        List<String> steps = new ArrayList<>();
        steps.add("RECOVERY_HYPERVISOR_deleteVmStep");
        steps.add("RECOVERY_HYPERVISOR_deleteVappStep");

        // unmount datastore
        steps.add("RECOVERY_HYPERVISOR_unmountDatastoreStep");

        // unmount storage proxy volume and remove static target
        steps.add("RECOVERY_HYPERVISOR_unmountStorageProxyVolStep");

        steps.add("RECOVERY_HYPERVISOR_removeStatictTargetStep");

        // cleanup arrays
        steps.add("RECOVERY_HYPERVISOR_destroySnapshotCloneStep");
        steps.add("RECOVERY_HYPERVISOR_dismountSnapshotCloneStep");

        // rescan
        steps.add("RECOVERY_HYPERVISOR_rescanLunStep");
        
        // The post script is added last, after the LUN rescan, so it follows all teardown steps in
        // the list.
        steps.add("RECOVERY_SCRIPT_POST_RunExecutionStep");

        return steps;
    }

    /**
     * This state string does not depend on test mode; it is the same for test and recovery
     * sessions.
     */
    public String getPostScriptState() {
        return "IV_TEST_END";
    }

    public List<String> addSteps() {
        HypervisorJobContext vnajc = getRecoveryJobContext();
        // This sets a flag on the shared job context on every call, before any step name is
        // chosen.
        vnajc.setEnding(true);
        List<String> steps = new ArrayList<>();
        // On resume, four steps go in front of the shared tail, so the list has 13 names instead
        // of 9.
        if (vnajc.isResuming()) {
            steps.add("autoScheduleCleanupStep");
            steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
            steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
            steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        }
        steps.addAll(_addSteps());
        return steps;
    }

    /**
     * Returns null rather than an empty list; no cleanup step names are given.
     */
    public List<String> addCleanupSteps() {
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        // Test mode picks the IV_TEST messages and recovery picks the IV_RECOVER ones; the failed,
        // success and stopped variants below follow the same split.
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_END;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_END;
        }
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_ENDFAILED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_ENDFAILED;
        }
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_ENDED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_ENDED;
        }
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        if (getRecoveryJobContext().isTestMode()) {
            return LogMessages.INFO_SESSION_RESULT_IV_TEST_ENDSTOPPED;
        } else {
            return LogMessages.INFO_SESSION_RESULT_IV_RECOVER_ENDSTOPPED;
        }
    }

    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        // The cancelled result is the same message in both test and recovery modes.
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
     * Returns an empty set for NO_SOURCES. For any other reason, endIVForce is always added, and
     * endIV comes before it unless best-effort cleanup is set. For example, with best effort off
     * the result is [endIV, endIVForce], and with it on the result is [endIVForce]; the
     * LinkedHashSet keeps that insertion order.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = new LinkedHashSet<JobAction>();
        if (reason != RecoveryJobException.Reason.NO_SOURCES) {
            HypervisorJobContext hjc = getRecoveryJobContext();
            // need to end IV processing, unless best effort cleanup
            if (!hjc.isBestEffortCleanup()) {
                jobActions.add(HypervisorJobAction.endIV(hjc));
            }
            jobActions.add(HypervisorJobAction.endIVForce(hjc));
        }
        return jobActions;
    }

    public Set<JobAction> getSuccessActions() {
        return null;
    }

    public void logStartSummary() {
        // The summary text gets the hypervisor type, which the recovery context works out from the
        // session context.
        LogUtil.jobLogSummaryByName(logger,
                HypervisorMessage.get(LogMessages.SUMMARY_IV_CLEANUP,
                        getRecoveryJobContext().getHypervisorType(getJobsessionContext())));
    }

    public void logEndSummary() {
        // No summary yet
    }
}
