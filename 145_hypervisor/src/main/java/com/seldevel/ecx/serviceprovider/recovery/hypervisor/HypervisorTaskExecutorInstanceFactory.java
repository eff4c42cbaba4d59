/*
 * Returns the bean name declared on HypervisorTaskExecutor's @Component and the same
 * HypervisorExecutorTypes chunk types that executor reports; changing either side alone would put
 * the two out of step.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskExecutorInstanceFactory;

public class HypervisorTaskExecutorInstanceFactory extends RecoveryTaskExecutorInstanceFactory {

	public String getExecutorBeanName() {
		return "RECOVERY_HYPERVISOR_recoveryTaskExecutor";
	}

	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return HypervisorExecutorTypes.TASK_CHUNK_TYPES;
	}
}
