/*
 * Builds the step plan that makes an RA instant recovery permanent. addSteps puts two hypervisor
 * load steps first when resuming, sets the make-permanent flag on the job context, and then lists
 * clone-volume split, VMDK vmotion and the IA end run steps. Cleanup reruns only the IA end run
 * steps, and only while the job is cancelling. A failure yields cancel and IR actions, and the end
 * summary is handed to RARecoveryChunkExecutor.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IAEndChunkExecutor;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_RAIRChunkExecutor")
@Scope("prototype")
public class RAIRChunkExecutor extends ApplicationStepChunkExecutor {

    public String getPostScriptState() {

        return "IA_PERMANENT";
    }

    public List<String> addSteps() {

        HypervisorJobContext hjc = getRecoveryJobContext();
        List<String> steps = new ArrayList<>();

        if (hjc.isResuming()) {

            steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
            steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        }
        // The flag is set on every run, resumed or not, before the vmotion step is listed, so that
        // step finds it on the shared context.
        hjc.setVMotionMakePermanent(true);
        steps.add("RECOVERY_HYPERVISOR_splitCLoneVolumeStep");
        steps.add("RECOVERY_HYPERVISOR_vmotionVmdkStep");
        steps.addAll(IAEndChunkExecutor.getRunSteps());

        return steps;
    }

    public List<String> addCleanupSteps() {

        // Cleanup steps exist only for a cancel; in any other case null is returned and no cleanup
        // steps are listed.
        if (getRecoveryJobContext().isCancelling()) {

            List<String> steps = new ArrayList<>();

            steps.addAll(IAEndChunkExecutor.getRunSteps());
            return steps;

        } else {

            return null;
        }
    }

    @Override
    public LogMessages getJobResultBeforeExecution() {

        return LogMessages.INFO_SESSION_RESULT_RA_IR;
    }

    @Override
    public LogMessages getJobResultAfterFailedExecution() {

        return LogMessages.INFO_SESSION_RESULT_RA_IR_FAILED;
    }

    @Override
    public LogMessages getJobResultAfterSuccessExecution() {

        return LogMessages.INFO_SESSION_RESULT_RA_IR_COMPLETE;
    }

    @Override
    public LogMessages getJobResultAfterStoppedExecution() {

        return LogMessages.INFO_SESSION_RESULT_RA_IR_STOPPED;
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
     * Always returns both cancelRA and irRA, whatever the reason. A HashSet gives no order between
     * the two.
     */
    public Set<JobAction> getFailedActions(Reason reason) {

        JobsessionContext jc = getJobsessionContext();
        Set<JobAction> jobActions = null;

        jobActions = new HashSet<>();
        jobActions.add(ApplicationJobAction.cancelRA(jc));
        jobActions.add(ApplicationJobAction.irRA(jc));

        return jobActions;
    }

    public Set<JobAction> getSuccessActions() {

        return null;
    }

    public void logStartSummary() {

    }

    public void logEndSummary() {

        // Reuses the RA recovery executor's static summary with this job's session and recovery
        // contexts; the start summary logs nothing.
        RARecoveryChunkExecutor.logEndSummary(getJobsessionContext(), getRecoveryJobContext());
    }
}
