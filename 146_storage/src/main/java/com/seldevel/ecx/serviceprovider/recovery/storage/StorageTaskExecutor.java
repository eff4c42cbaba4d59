/*
 * Prototype task executor for storage recovery that takes its chunk types from
 * StorageExecutorTypes and treats only one task name as the resolve task.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskExecutor;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_STORAGE_recoveryTaskExecutor")
@Scope("prototype")
public class StorageTaskExecutor extends RecoveryTaskExecutor {

	public StorageTaskExecutor(String taskType) {
		super(taskType);
	}

	@Override
	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return StorageExecutorTypes.TASK_CHUNK_TYPES;
	}

	@Override
	public boolean isResolveTask(String taskType) {
		// The comparison ignores case, and a null taskType would throw here.
		return taskType
				.equalsIgnoreCase("RECOVERY_STORAGE_RESOLVE_TASK");
	}

}
