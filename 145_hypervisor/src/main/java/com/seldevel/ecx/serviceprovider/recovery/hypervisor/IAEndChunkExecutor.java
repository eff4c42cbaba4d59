/*
 * Chunk executor that ends an IA session by tearing down what was set up for it. addSteps marks
 * the job context as ending and builds the ordered list of step bean names, with the saved
 * catalog, NetApp and VMware data reloaded first when the job is resuming. IAIRChunkExecutor also
 * reuses the static step lists here. On failure, getFailedActions chooses between the normal and
 * forced end actions by the context's best-effort-cleanup flag, and subclasses swap actions and
 * messages by overriding the getters.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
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

@Component("RECOVERY_HYPERVISOR_IAendChunkExecutor")
@Scope("prototype")
public class IAEndChunkExecutor extends HypervisorStepChunkExecutor {
    private static final Logger logger = LoggerFactory.getLogger(IAEndChunkExecutor.class);

    public String getPostScriptState() {
        return "IA_END";
    }

    /**
     * Builds a new list on each call, so callers may append to it freely.
     */
    public static List<String> getLoadSteps() {
        List<String> steps = new ArrayList<>();
        steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
        steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
        steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        return steps;
    }

    /**
     * Eight teardown steps that end with the post-script run step; getRunSteps puts the two
     * unmount steps in front of these.
     */
    public static List<String> getRunStepsWithoutUnmountVmdk() {
        List<String> steps = new ArrayList<>();
        steps.add("RECOVERY_HYPERVISOR_unmountDatastoreStep");
        steps.add("RECOVERY_HYPERVISOR_removeStatictTargetStep");
        steps.add("RECOVERY_HYPERVISOR_unmountStorageProxyVolStep");
        steps.add("RECOVERY_HYPERVISOR_destroySnapshotCloneStep");
        steps.add("RECOVERY_HYPERVISOR_dismountSnapshotCloneStep");
        steps.add("RECOVERY_HYPERVISOR_DestroyTempSnapshotStep");
        steps.add("RECOVERY_HYPERVISOR_rescanLunStep");
        steps.add("RECOVERY_SCRIPT_POST_RunExecutionStep");
        return steps;
    }

    /**
     * Ten steps in all: the VMDK and attachment unmount steps, followed by the eight from
     * getRunStepsWithoutUnmountVmdk.
     */
    public static List<String> getRunSteps() {
        List<String> steps = new ArrayList<>();
        steps.add("RECOVERY_HYPERVISOR_unmountVmdkStep");
        steps.add("RECOVERY_HYPERVISOR_UnmountAttachmentStep");
        steps.addAll(getRunStepsWithoutUnmountVmdk());
        return steps;
    }

    /**
     * Sets ending on the shared context as a side effect before it returns the list. Example: a
     * fresh run yields the 10 run steps; a resumed run yields autoScheduleCleanupStep, the 3 load
     * steps, then the 10 run steps, 14 in all.
     */
    public List<String> addSteps() {
        HypervisorJobContext vnajc = this.getRecoveryJobContext();
        vnajc.setEnding(true);
        List<String> steps = new ArrayList<>();

        if (vnajc.isResuming()) {
            steps.add("autoScheduleCleanupStep");
            // Reload the saved contexts when the job resumes
            steps.addAll(getLoadSteps());
        }
        steps.addAll(getRunSteps());
        return steps;
    }

    public List<String> addCleanupSteps() {
        return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_END;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_ENDFAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_ENDED;
    }

    /**
     * Unlike IACancelChunkExecutor, this class supplies a message for a stopped execution.
     */
    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_ENDSTOPPED;
    }

    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_CANCELLED;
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

    public JobAction getActionEnd() { return HypervisorJobAction.endIA(
                this.getRecoveryJobContext()); }

    public JobAction getActionEndForce() { return HypervisorJobAction.endIAForce(
                this.getRecoveryJobContext()); }

    /**
     * Returns an empty set, not null, for NO_SOURCES. Otherwise the LinkedHashSet keeps end before
     * end-force, and with best-effort cleanup on, only the forced end is added.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
    	Set<JobAction> jobActions = new LinkedHashSet<>();
		if ( reason != RecoveryJobException.Reason.NO_SOURCES ) {
			HypervisorJobContext hjc = this.getRecoveryJobContext();
			if (!hjc.isBestEffortCleanup()) {
				jobActions.add(getActionEnd());
			}
			jobActions.add(getActionEndForce());
		}
		return jobActions;
    }

    public Set<JobAction> getSuccessActions() {
        return null;
    }

    /**
     * Logs the summary named by getMessageStart, so a subclass changes the text by overriding that
     * getter alone.
     */
    public void logStartSummary(){
        LogUtil.jobLogSummary(logger, getMessageStart());
    }

    public LogMessages getMessageStart(){
        return LogMessages.SUMMARY_IA_CLEANUP;
    }

    public void logEndSummary(){

    }
}
