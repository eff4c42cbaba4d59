/*
 * Prototype Spring bean for storage maintenance chunks; the main processing is inherited from
 * MaintenanceChunkExecutor.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.recovery.common.MaintenanceChunkExecutor;

import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_STORAGE_recoveryMaintenanceChunkExecutor")
@Scope("prototype")
public class StorageMaintenanceChunkExecutor extends MaintenanceChunkExecutor {


	public String getServiceId(String taskType) {
		
		return null;
	}
	
	
	public Set<String> getResumeActions() {
		// Builds a new set on each call with six action names: end and cancel for ia_vol and
		// ia_lun, and cancel only for rv and rf.
		Set<String> resumeActions = new HashSet<String>();
		resumeActions.add("end_ia_vol");
		resumeActions.add("cancel_ia_vol");
		resumeActions.add("end_ia_lun");
		resumeActions.add("cancel_ia_lun");
		resumeActions.add("cancel_rv");
		resumeActions.add("cancel_rf");
		
		return resumeActions;
	}
	

}
