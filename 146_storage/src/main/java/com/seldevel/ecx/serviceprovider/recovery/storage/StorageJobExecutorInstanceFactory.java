/*
 * Links the storage job types in StorageExecutorTypes.JOB_TYPES to the executor bean; the returned
 * name must match StorageJobExecutor's @Component name.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobExecutorInstanceFactory;

public class StorageJobExecutorInstanceFactory extends RecoveryJobExecutorInstanceFactory {
	
	public StorageJobExecutorInstanceFactory() {
		super();
	}

	public String getExecutorBeanName() {
		return "RECOVERY_STORAGE_recoveryJobExecutor";
	}

	public String[] getJobTypes() {
		return StorageExecutorTypes.JOB_TYPES;
	}


}
