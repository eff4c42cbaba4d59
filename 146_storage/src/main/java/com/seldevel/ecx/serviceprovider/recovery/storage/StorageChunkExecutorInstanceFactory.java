/*
 * Supplies StorageExecutorTypes.TASK_CHUNK_TYPES as the recovery chunk types handled by the base
 * chunk executor instance factory.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryChunkExecutorInstanceFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;

/**
 * Chunk executor instance factory
 * 
 */
public class StorageChunkExecutorInstanceFactory extends RecoveryChunkExecutorInstanceFactory {

	@Override
	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return StorageExecutorTypes.TASK_CHUNK_TYPES;
	}

}
