/*
 * Releases storage proxies from snapshot volume clones. It walks the job's NFS volumes per host
 * and then each volume's snapshots. For every cloned volume that needs a proxy, the NFS mount is
 * undone unless the job is streaming, and then the proxy is removed. Keys already handled are
 * remembered so that a volume reached through several snapshots or hosts is processed once. Errors
 * are logged and do not stop the step.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_unmountStorageProxyVolStep")
@Scope("prototype")
public class UnmountStorageProxyVolumeStep extends HypervisorJobStep {

	private static final Logger logger = LoggerFactory.getLogger(UnmountStorageProxyVolumeStep.class); 
	
	private HypervisorJobContext hjc;
	private StorageContext sc;
	private StepLogger stepLogger;

	/**
	 * Holds the keys of volumes whose proxy has been removed. Prototype scope gives each step
	 * instance its own empty list.
	 */
	private List<String> unassignedVolumes = new ArrayList<>();
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_UNMOUNTSTORAGEPROXYVOL;
	}

	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		sc = StorageContext.get(jc);
		stepLogger = slf.createStepLogger(logger, getStepID());
		
		Map<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeLists = hjc.getNfsVolumeListsByHost(); 

		if(hostVolumeLists.isEmpty()) {
			return;
		}
		
		for(Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeList : hostVolumeLists.entrySet()) {
			Host host = hjc.getHost(hostVolumeList.getKey());
			
			for(HypervisorJobContext.VolumeBacked volume : hostVolumeList.getValue()) {
				for(RecoveryPoint.Snapshot snapshot : volume.getSnapshots(hjc).values()) {
					// The result is ignored, so one failed snapshot does not stop the others.
					unmount(host, snapshot);
				}
		
			}
		}
		
		
	}
	
	private boolean unmount(Host host, RecoveryPoint.Snapshot snapshot) {
		
		boolean result = true;
		
		try {
			
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			StorageVolume volume = mounted.getVolumeClone(sc);
			
			// Skips volumes that need no proxy or were already handled through an earlier
			// snapshot.
			if(!volume.requiresStorageProxy() || unassignedVolumes.contains(volume.getKey())) {
					return false;
			}
			
			// Streaming jobs skip the NFS unmount but still remove the proxy.
			if(!hjc.isStreaming()) {
				StorageVolumeMounter mounter = volume.getVolumeMounter(volume, "nfs");
				mounter.unmountForStorageProxy();
			}
			
//			Deleting the SP from storage array
			volume.removeStorageProxy();
			// The key is recorded only after removal succeeds, so a volume that failed is
			// attempted again if another snapshot leads to it.
			unassignedVolumes.add(volume.getKey());
			
		} catch(Exception e) {
			// Every exception is caught and logged at info level, so this step never fails the
			// job.
			result = false;
			logger.info("Error",e);
		} 
		
		return result;
	}
	
}
