/*
 * Spring prototype bean that runs application recovery tasks. It supplies the chunk types to run
 * and tells which task type is the resolve task.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskExecutor;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_recoveryTaskExecutor")
@Scope("prototype")
public class ApplicationTaskExecutor extends RecoveryTaskExecutor {

	public ApplicationTaskExecutor(String taskType) {
		super(taskType);
	}

	@Override
	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return ApplicationExecutorTypes.TASK_CHUNK_TYPES;
	}

	@Override
	public boolean isResolveTask(String taskType) {
		// Case is ignored, so any casing of the resolve task name matches. A null taskType throws.
		return taskType.equalsIgnoreCase("RECOVERY_APPLICATION_RESOLVE_TASK");
	}
}
