/*
 * Links the hypervisor job types to the HypervisorJobExecutor bean name.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobExecutorInstanceFactory;

public class HypervisorJobExecutorInstanceFactory extends RecoveryJobExecutorInstanceFactory {

    @Override
    public String getExecutorBeanName() {
        // Must equal the @Component name on HypervisorJobExecutor.
        return "RECOVERY_HYPERVISOR_recoveryJobExecutor";
    }

    @Override
    public String[] getJobTypes() {
        return HypervisorExecutorTypes.JOB_TYPES;
    }

}
