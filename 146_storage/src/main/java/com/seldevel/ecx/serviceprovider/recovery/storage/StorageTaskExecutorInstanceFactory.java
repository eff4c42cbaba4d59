/*
 * Factory whose bean name matches StorageTaskExecutor's @Component name and which hands out the
 * same chunk type array.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskExecutorInstanceFactory;

public class StorageTaskExecutorInstanceFactory extends
		RecoveryTaskExecutorInstanceFactory {

	@Override
	public String getExecutorBeanName() {
		return "RECOVERY_STORAGE_recoveryTaskExecutor";
	}

	@Override
	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return StorageExecutorTypes.TASK_CHUNK_TYPES;
	}

}
