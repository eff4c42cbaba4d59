/*
 * Runs the production variant of the OS volume mount step, reusing the parent's restore methods,
 * setStatus and CallBack. run repeats the parent's setup and loop but gets volumes from
 * AppContextUtil.getSourceOsVolumesByAppHost. Each host's volumes still go through the inherited
 * restore(host, volumes), so progress reporting, failure marking and the success count work as
 * they do in the parent.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.osvolume;

import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_OsVolumeProdMountStep")
@Scope("prototype")
public class OsVolumeProdMountStep extends OsVolumeMountStep implements OsVolumeRestoreUtil.OsVolumeRestorer {

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_PROD_OSVOLUMEMOUNT;
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		// As in the parent, the inherited fields must be filled before restore runs, because
		// restore and its callbacks read them.
		this.jc = jc;
		this.vnajc = vnajc;
		messageSource = ApplicationMessageSourceContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);
		int objects = 0;
		try {
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			remoteExecutor = new OsVolumeRemoteExecutor(remoteExecutorFactory);
			// Source volumes are used here in place of the volumes grouped by the parent's
			// getOsVolumesByAppHost; this is the only change in the loop.
			Map<AppHost, List<OsVolume>> map = AppContextUtil.getSourceOsVolumesByAppHost(
					AppHostContext.get(jc), OsVolumeRepositoryFactory.get(jc));
			for(Map.Entry<AppHost, List<OsVolume>> entry : map.entrySet()) {
				List<OsVolume> osVolumes = new ArrayList<OsVolume>();
				for (OsVolume osVolume : entry.getValue()) {
					// Volumes that failed in an earlier step are dropped before the restore call,
					// so they add nothing to the count.
					if (vnajc.isDependencyFailed(osVolume)) {
						continue;
					}
					osVolumes.add(osVolume);
				}
				objects += restore(entry.getKey(), osVolumes);
			}
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
		} finally {
			// Always reports the count gathered so far, even when restore or the volume lookup
			// throws.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
		}
	}
}
