/*
 * Configures the chunk executor for cancelling a restore-file job. It has no steps, a null cleanup
 * step list, and session result messages for the start, failed, success and cancelled outcomes;
 * the stopped and cleanup phases return null. On failure it offers one cancel-RF action, and on
 * success it offers none.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RFcancelChunkExecutor")
@Scope("prototype")
public class RFCancelChunkExecutor extends StorageStepChunkExecutor {

    public String getPostScriptState() {
        return "RESTORE_FILE_CANCEL";
    }

    /**
     * Returns an empty list, not null, while addCleanupSteps returns null.
     */
    public List<String> addSteps() {
        List<String> steps = new ArrayList<String>();
        return steps;
    }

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
    public LogMessages getJobResultAfterStoppedExecution() {
        return null;
    }

    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        // A cancelled run reports the same result message as a successful cancel.
        return LogMessages.INFO_SESSION_RESULT_RF_CANCELLED;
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
	 * The reason is ignored; every failure yields a set holding a single cancel-RF action built
	 * from the current job context.
	 */
	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		StorageJobContext jc = getRecoveryJobContext();
		Set<JobAction> jobActions = new HashSet<JobAction>();
		jobActions.add(StorageJobAction.cancelRF(jc));
		return jobActions;
	}

	public Set<JobAction> getSuccessActions() {
		return null;
	}
}
