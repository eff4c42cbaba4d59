package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskChunkType;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryTaskExecutorInstanceFactory;

/*
* Factory that names the {@link ApplicationTaskExecutor} bean and the task chunk types
* for application recovery.
*/
public class ApplicationTaskExecutorInstanceFactory extends RecoveryTaskExecutorInstanceFactory {

	@Override
	public String getExecutorBeanName() {
		// This must match the @Component value on ApplicationTaskExecutor, or the executor bean
		// cannot be found by this name.
		return "RECOVERY_APPLICATION_recoveryTaskExecutor" ;
	}

	@Override
	public RecoveryTaskChunkType[] getRecoveryTaskChunkTypes() {
		// This is the same array the executor itself returns.
		return ApplicationExecutorTypes.TASK_CHUNK_TYPES ;
	}

}
