/*
 * Removes hypervisor datastores mounted during recovery. Datastores arrive grouped by mount. The
 * step runs only if some datastore is mounted and none of its snapshot mounts is split. Each
 * group's shared volume is then removed once, and every entry in the group has its mount cleared.
 * A missing volume or a volume-removal error is only logged, while connection and other hypervisor
 * failures abort the step with CLEANUP_FAILED.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeRemoveException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_unmountDatastoreStep")
@Scope("prototype")
public class UnmountDatastoreStep extends HypervisorJobStep {

	private static final Logger logger = LoggerFactory.getLogger(UnmountDatastoreStep.class);
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_UNMOUNTDATASTORE;
	}

	/**
	 * Only the first entry's mount is inspected and removed. Returns true only when removal
	 * succeeds, so already-removed volumes are not counted.
	 */
	private boolean unmount(List<Datastore> dsList) {
		if(dsList.isEmpty()) return false;
		
		Datastore ds = dsList.get(0);
		Datastore.Mounted mounted = ds.getMounted();
		// A datastore with a split snapshot mount is left in place.
		if(mounted == null || isDatastoreSplit(ds)) return false;
		
		String dsName = mounted.getName();
		HypervisorVolume hypVolume = ds.getMounted().getHypervisorVolume(hc);
		if(hypVolume == null) return false;

		try {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_DISMOUNT_DATASTORE, hypVolume), dsName)
				.toLog().toStatus();
			
			hypVolume.remove();
			
			// Clearing the mount on every entry in the group keeps later checks from treating the
			// group as still mounted.
			dsList.stream().forEach(dsInList -> {
				dsInList.setMounted(null);
			});
			return true;
		} 
		catch(HypervisorConnectionException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_UNMOUNTDATASTORE, hypVolume), dsName, e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypVolume), e.getServerName())
				.error().exception(e).toLog();
			
			throw new HypervisorJobException(e, RecoveryJobException.Reason.CLEANUP_FAILED);
		}
		catch(HypervisorObjectNotFoundException e) {
			LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_DATASTORE_ALREADY_REMOVED, hypVolume), dsName);
		}
		catch(HypervisorVolumeRemoveException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_DATASTORE_ALREADY_REMOVED, ""), dsName)
				.warning().exception(e).toLog();
		}
		catch(HypervisorException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_UNMOUNTDATASTORE, hypVolume), dsName, e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_REMOVEDATASTORE, hypVolume), dsName)
				.error().exception(e).toLog();
			
			throw new HypervisorJobException(e, RecoveryJobException.Reason.CLEANUP_FAILED);
		}
		
		return false;
	}
	
	/**
	 * Reads the hjc field, so it gives a meaningful result only after run has set it. True if any
	 * snapshot's mount is split.
	 */
	public boolean isDatastoreSplit(Datastore datastore) {
		for(RecoveryPoint.Snapshot snapshot : datastore.getSnapshots(hjc).values()) {
			if(snapshot.getMounted() != null && snapshot.getMounted().isSplit()) return true;
		}
		
		return false;
	}
	
	/**
	 * True at the first datastore that is mounted and not split. An empty collection gives false.
	 */
	public boolean isNeeded(Collection<Datastore> datastores) {
		for(Datastore datastore : datastores) {
			if(datastore.getMounted() == null) continue;
			if(isDatastoreSplit(datastore)) continue;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Flattens all groups so the public check can run across every datastore.
	 */
	private boolean isNeeded(Map<String, List<Datastore>> dsByMount) {
		Collection<Datastore> ds = new ArrayList<Datastore>();
		dsByMount.values().stream().forEach(list -> {
			ds.addAll(list);
		});
		
		return isNeeded(ds);
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		hc = HypervisorContext.get(jc);
		stepLogger = slf.createStepLogger(logger, getStepID());
		
		int removedDatastores = 0;
		try {
			Map<String, List<Datastore>> dsByMount = hjc.getDatastoresByMount();
			if(isNeeded(dsByMount)) {
				stepLogger.begin();
				
				for(List<Datastore> ds : dsByMount.values()) {
					// Counts groups, not datastores. A group of 3 datastores sharing one mount
					// adds 1 when its volume is removed.
					if(unmount(ds)) removedDatastores++;
				}
				
				stepLogger.end(removedDatastores);
			}
		}
		finally {
			// Always reports the count reached, including 0 when the step was not needed.
			stepLogger.exit(removedDatastores);
		}
	}

}
