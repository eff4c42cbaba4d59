/*
 * Configures the chunk executor for a restore-file job. It runs three named steps, one after
 * another: load catalog data, load storage data and restore file. It supplies session result
 * messages for every phase, including the auto-cleanup ones. On failure, failed actions are
 * offered only when auto-cleanup is off; success yields an empty action set.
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

@Component("RFrecoveryChunkExecutor")
@Scope("prototype")
public class RFRecoveryChunkExecutor extends StorageStepChunkExecutor {

    public String getPostScriptState() {
        return "RESTORE_FILE";
    }

    public List<String> addSteps() {
        List<String> steps = new ArrayList<String>();
        
        // The names follow the same form as the step component names in this package, and they are
        // added in the order the steps are listed.
        steps.add("loadCatalogDataStep");
        steps.add("loadStorageDataStep");
        steps.add("restoreFileStep");
        return steps;
    }

    public List<String> addCleanupSteps() {
        return null;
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

    public JobTaskParameters getFailedTask(JobTaskParameters jp, RecoveryJobException.Reason reason) {
        return null;
    }

    public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        return null;
    }

	public Set<JobAction> getFailedActions(RecoveryJobException.Reason reason) {
		StorageJobContext jc = getRecoveryJobContext();
		// Without auto-cleanup, a failure offers both a start-RF action and a cancel-RF action,
		// whatever the reason; with auto-cleanup it returns null.
		if (!getRecoveryJobContext().isAutoCleanup()) {
			Set<JobAction> jobActions = new HashSet<JobAction>();
			jobActions.add(StorageJobAction.startRF(jc));
			jobActions.add(StorageJobAction.cancelRF(jc));
			return jobActions;
		} else
			return null;
	}

	/**
	 * Returns an empty set where the cancel executor returns null.
	 */
	public Set<JobAction> getSuccessActions() {
		Set<JobAction> jobActions = new HashSet<JobAction>();
		return jobActions;
	}
}
