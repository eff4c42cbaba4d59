/*
 * Supplies the fixed executor bean name and the application job type list to the inherited
 * recovery executor factory.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobExecutorInstanceFactory;

public class ApplicationJobExecutorInstanceFactory extends RecoveryJobExecutorInstanceFactory {

	public String getExecutorBeanName() {
		return "RECOVERY_APPLICATION_recoveryJobExecutor";
	}

	public String[] getJobTypes() {
		return ApplicationExecutorTypes.JOB_TYPES;
	}

}
