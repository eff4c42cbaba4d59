/*
 * Chunk executor that makes an IA session permanent. addSteps flags the context for a permanent
 * vMotion, then lists the splitCLoneVolume, vmotionVmdk and RestoreVmdk steps, followed by the
 * same ten teardown steps as IAEndChunkExecutor. When the job is resuming, it puts the three load
 * steps first. While the context is cancelling, the cleanup steps repeat that teardown, and on
 * failure it requests both the cancel and IR actions.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_IAIRChunkExecutor")
@Scope("prototype")
public class IAIRChunkExecutor extends HypervisorStepChunkExecutor {
    private static final Logger logger = LoggerFactory.getLogger(IAIRChunkExecutor.class);

    public String getPostScriptState() {
        return "IA_PERMANENT";
    }

    /**
     * Unlike IAEndChunkExecutor.addSteps, this adds no autoScheduleCleanupStep on resume and does
     * not set ending. Example: a fresh run yields 3 + 10 = 13 steps, and a resumed run puts the 3
     * load steps first for 16.
     */
    public List<String> addSteps() {
        HypervisorJobContext vnajc = this.getRecoveryJobContext();
        List<String> steps = new ArrayList<>();

        if (vnajc.isResuming()) {
            // Reload the saved contexts when the job resumes
            steps.add("RECOVERY_HYPERVISOR_loadCatalogDataStep");
            steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
            steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        }
        // Set on every call, whether resuming or not, before the list is returned.
        vnajc.setVMotionMakePermanent(true);

        steps.add("RECOVERY_HYPERVISOR_splitCLoneVolumeStep");
        steps.add("RECOVERY_HYPERVISOR_vmotionVmdkStep");
        steps.add("RECOVERY_HYPERVISOR_RestoreVmdkStep");
        steps.addAll(IAEndChunkExecutor.getRunSteps());
        return steps;
    }

    /**
     * Returns the ten IAEndChunkExecutor run steps only while the context is cancelling, and null
     * otherwise.
     */
    public List<String> addCleanupSteps() {
        if (this.getRecoveryJobContext().isCancelling()) {
            List<String> steps = new ArrayList<>();
            steps.addAll(IAEndChunkExecutor.getRunSteps());
            return steps;
        }
        else
            return null;
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR_FAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR_COMPLETE;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return LogMessages.INFO_SESSION_RESULT_IA_IR_STOPPED;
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

    /**
     * Plain IA cancel; IAAttachmentIRChunkExecutor replaces it with the attachment form.
     */
    public JobAction getActionCancel() { return HypervisorJobAction.cancelIA(
            this.getRecoveryJobContext()); }

    public JobAction getActionIR() { return HypervisorJobAction.IRIA(
            this.getRecoveryJobContext()); }

    /**
     * Ignores reason, including NO_SOURCES, unlike the end and cancel executors, and the HashSet
     * keeps no order between cancel and IR.
     */
    public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
        Set<JobAction> jobActions = null;
        jobActions = new HashSet<JobAction>();
        jobActions.add(getActionCancel());
        jobActions.add(getActionIR());
        return jobActions;
    }

    public Set<JobAction> getSuccessActions() {
        return null;
    }

    /**
     * Logs the summary named by getMessageStart, which IAAttachmentIRChunkExecutor overrides.
     */
    public void logStartSummary(){
        LogUtil.jobLogSummary(logger, getMessageStart());
    }

    public LogMessages getMessageStart(){
        return LogMessages.SUMMARY_IA_MAKE_PERM;
    }

    public void logEndSummary(){

    }

}
