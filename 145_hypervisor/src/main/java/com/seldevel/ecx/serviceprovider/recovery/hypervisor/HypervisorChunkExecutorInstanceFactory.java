/*
 * Gives the shared recovery chunk executor factory the hypervisor task chunk types defined in
 * HypervisorExecutorTypes.TASK_CHUNK_TYPES.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryChunkExecutorInstanceFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;

public class HypervisorChunkExecutorInstanceFactory extends RecoveryChunkExecutorInstanceFactory {
	
	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return HypervisorExecutorTypes.TASK_CHUNK_TYPES;
	}
}
