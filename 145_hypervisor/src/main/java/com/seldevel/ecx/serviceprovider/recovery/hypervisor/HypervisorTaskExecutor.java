/*
 * Prototype-scoped Spring bean that runs hypervisor recovery tasks, reports the shared
 * HypervisorExecutorTypes chunk types and picks out the resolve task type.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskExecutor;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This bean name must stay equal to the one that HypervisorTaskExecutorInstanceFactory returns.
 */
@Component("RECOVERY_HYPERVISOR_recoveryTaskExecutor")
@Scope("prototype")
public class HypervisorTaskExecutor extends RecoveryTaskExecutor {

	public HypervisorTaskExecutor(String taskType) {
		super(taskType);
	}

	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		return HypervisorExecutorTypes.TASK_CHUNK_TYPES;
	}

	public boolean isResolveTask(String taskType) {
		return taskType.equalsIgnoreCase("RECOVERY_HYPERVISOR_RESOLVE_TASK");
	}
}
