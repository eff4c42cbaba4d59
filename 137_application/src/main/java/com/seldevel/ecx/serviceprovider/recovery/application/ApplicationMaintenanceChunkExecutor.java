/*
 * Spring prototype bean for maintenance chunks of application and file recovery. It maps a
 * maintenance task subtype to the ID of the recovery service that owns it, and it lists the action
 * names that count as resume actions for maintenance.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.MaintenanceChunkExecutor;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_MaintenanceChunkExecutor")
@Scope("prototype")
public class ApplicationMaintenanceChunkExecutor extends MaintenanceChunkExecutor{

	/**
	 * Case-insensitive match; any other subtype, including null, gives null.
	 */
	public String getServiceId(String subtype) {
		String svrProvId = null;
		if("APPLICATION_RECOVERY_MAINTENANCE_TASK".equalsIgnoreCase(subtype))
			svrProvId="serviceprovider.recovery.application";
		else if("RECOVERY_FILE_MAINTENANCE_TASK".equalsIgnoreCase(subtype))
			svrProvId="serviceprovider.recovery.file";
		return svrProvId;
	}

    /**
     * A new set is built on each call, so callers may change it without affecting later calls.
     */
    public Set<String> getResumeActions() {
        Set<String> resumeActions = new HashSet<String>();
        resumeActions.add("end_ia");
        resumeActions.add("end_iv");
        resumeActions.add("cancel_ia");
        resumeActions.add("cancel_iv");
        resumeActions.add("cancel_ra");
        resumeActions.add("cancel_devops");
        resumeActions.add("cancel_rf");
        return resumeActions;
    }
}
