package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryChunkExecutorInstanceFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;

/**
 * Supplies the application task chunk types, taken from ApplicationExecutorTypes.TASK_CHUNK_TYPES,
 * to the recovery chunk executor factory.
 */
public class ApplicationChunkExecutorInstanceFactory extends RecoveryChunkExecutorInstanceFactory {
	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return ApplicationExecutorTypes.TASK_CHUNK_TYPES;
	}
}
