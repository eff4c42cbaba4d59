/*
 * Runs the cache cleanup step through OsVolumeHandler. It first does an optional application
 * cleanup pass, then always does a volume cleanup pass, in that order.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_IsCacheCleanupStep")
@Scope("prototype")
public class CacheCleanupStep extends ApplicationJobStep {
	@Autowired private RemoteExecutorFactory remoteExecutorFactory;

	
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_ISCACHECLEANUP;
	}	

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater recoveryStatusUpdater) {
		OsVolumeHandler osVolumeHandler = new OsVolumeHandler(remoteExecutorFactory);
		
		Map<String,Object> map = jc.getInputParameters();
		// App cleanup runs when the input names an action other than end_ia (case-insensitive), or
		// when auto-cleanup is on in an IA job. For example, actionname END_IA with auto-cleanup
		// off skips app cleanup but still runs volume cleanup. The actionname value must be a
		// String for the cast to succeed.
		if ((map != null && map.containsKey("actionname") && !((String)map.get("actionname")).equalsIgnoreCase("end_ia")) || (vnajc.isAutoCleanup() && vnajc.isIA())) { 
			osVolumeHandler.execute(OsVolumeHandler.STEPOPERATION.APPCLEANUP, jc, vnajc, recoveryStatusUpdater);
		}
		// Volume cleanup runs unconditionally, after any app cleanup.
		osVolumeHandler.execute(OsVolumeHandler.STEPOPERATION.CLEANUP, jc, vnajc, recoveryStatusUpdater);
	}
}
