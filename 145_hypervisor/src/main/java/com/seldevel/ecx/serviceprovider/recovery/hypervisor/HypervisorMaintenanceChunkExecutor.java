/*
 * Supplies the hypervisor's settings to the shared maintenance chunk executor: a fixed service id
 * and the four action names it can resume.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.MaintenanceChunkExecutor;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_MaintenanceChunkExecutor")
@Scope("prototype")
public class HypervisorMaintenanceChunkExecutor extends MaintenanceChunkExecutor {

    @Override
    public String getServiceId(String taskType) {
        // The task type is ignored, and the value matches HypervisorExecutorTypes.JOB_TYPES.
        return "serviceprovider.recovery.hypervisor";
    }

    @Override
    public Set<String> getResumeActions() {
        // Builds a new set on every call, so callers may change it without affecting later calls.
        Set<String> resumeActions = new HashSet<>();
        resumeActions.add("end_ia");
        resumeActions.add("end_iv");
        resumeActions.add("cancel_ia");
        resumeActions.add("cancel_iv");
        return resumeActions;
    }
}
