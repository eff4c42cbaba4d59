package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Cancels an instant volume access: the volume form of IALunCancelChunkExecutor (the bean name
 * StorageExecutorTypes gives the RECOVERY_STORAGE_IA_VOL_CANCEL_TASK). It runs the same teardown as
 * IAVolEndChunkExecutor, but posts "IA_CANCEL" and reports cancel results.
 */
@Component("IAvolcancelChunkExecutor")
@Scope("prototype")
public class IAVolCancelChunkExecutor extends IAVolEndChunkExecutor {
	@Override
	public String getPostScriptState() {
		return "IA_CANCEL";
	}

	@Override
	public List<String> addCleanupSteps() {
		return null;
	}

	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_CANCEL;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_CANCELFAILED;
	}

	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_IA_CANCELLED;
	}

	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return null;
	}
}
