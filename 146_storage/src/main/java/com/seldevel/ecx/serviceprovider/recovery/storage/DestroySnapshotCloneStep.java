/*
 * Tears down what a recovery set up. It first unmounts the CIFS share recorded on each job volume,
 * then destroys each snapshot's clone volume across all recovery points, and finally removes the
 * destroyed clones from the catalog by key. Connection and destroy failures are reported, mark the
 * step partial and abort unless continue-on-error is set. Share unmount failures are only
 * reported. The catalog removal and the final status with the count of handled snapshots run in a
 * finally block, so they happen even when the step aborts.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPoint.Snapshot.Mounted;
import com.seldevel.ecx.serviceprovider.recovery.storage.Volume.MountedCIFS;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.StorageMessage;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each run its own instance, so isPartial and the collected keys start
 * empty.
 */
@Component("destroySnapshotCloneStep")
@Scope(value="prototype")
public class DestroySnapshotCloneStep extends StorageJobStep {
	private static final Logger logger = LoggerFactory.getLogger(DestroySnapshotCloneStep.class);
	private StorageRecoveryRepositories srr;
	private JobsessionContext jc;
	private StorageContext sc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	private boolean isPartial = false; 
	private EnumMessageSource messageSource;
	
	@Autowired
	private CatalogFactory catalogFactory;
	/**
	 * Catalog keys of destroyed clones, as the clone step catalogues them. The set drops duplicates
	 * before catalog removal.
	 */
	private Set<String> catalogVolumePks = new HashSet<String>();
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_DELETESNAPSHOTCLONE;
	}

	/**
	 * Returns true whenever the snapshot has a Mounted record, even when its clone volume is not
	 * found in the storage context and so nothing is destroyed. It returns false when there is no
	 * record or after a handled failure.
	 */
	private boolean destroyClone(Snapshot snapshot) {

		Mounted mounted = snapshot.getMounted();
		String volumeName = "";
		StorageVolume volume = null;
		try {
			if (mounted != null) {
				volume = mounted.getVolumeClone(sc);
				if (volume != null) {
					volumeName = volume.getName();
					recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),StorageMessage.getWithVolumeType(LogMessages.INFO_DELETING_CLONE,volume), 
							new Object[] {volumeName}));
					// The key is collected only after destroy returns, so a clone whose destroy
					// failed stays in the catalog.
					volume.destroy(true, false);
					catalogVolumePks.add(volume.getKey());
				}
				return true;
			} else {
				LogUtil.jobLog(logger, "Snapshot has no volume clone to remove");
			}
		} catch (StorageConnectionException e) {
			// If the failure came before the volume lookup finished, volumeName is still the empty
			// string in these messages.
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.getWithVolumeType(LogMessages.ERROR_DESTROYSNAPSHOTCLONE,volume), volumeName, snapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		} catch (StorageVolumeDestroyException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,StorageMessage.getWithVolumeType(LogMessages.ERROR_DESTROYSNAPSHOTCLONE,volume), volumeName, snapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_DESTROYVOLUME, volumeName);
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		}
		return false;
	}
	
	/*
	 * Unmount previously mounted CIFS shares from the volume
	 */
	private boolean dismountVolume(Volume vol) {
		
		// Returns true when a share record exists, whether the share was unmounted or skipped
		// because its clone is missing. It returns false when there is no record or after a
		// failure; run ignores the result.
		MountedCIFS mountCIFS = vol.getMountedCIFS();
		String shareName ="";
		String volumeName = "";
		try {
			if(vol.getName() != null){volumeName = vol.getName(); }
			if(mountCIFS != null){
				StorageVolume volume = mountCIFS.getVolumeClone(sc);
				if(volume != null){
					shareName = mountCIFS.getshareName();
					recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_DISMOUNT_SHARE, 
							new Object[] {shareName}));
					volume.unmountCifs(shareName);
					return true;
				}else{
					recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_DISMOUNT_SHARE_SKIP, 
														  new Object[] {vol.getName()}));
					return true;
				}
			}
			else{
				String Status = "Volume (" + vol.getName()+ ") has no shares to dismount.";
				recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);
			return false;	
			}
		} catch (StorageConnectionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_UNMOUNTVOLUMESHARE, volumeName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		} catch (StorageVolumeUnmountException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,LogMessages.ERROR_UNMOUNTVOLUMESHARE, volumeName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_UNMOUNT_VOLUME, volumeName);
		}
		return false;
	}
	
	/**
	 * Builds stub catalog volumes carrying only the primary key and removes them in one call.
	 * Failures are logged as warnings so they cannot replace an exception leaving run.
	 */
	private void catalog() {
		if (catalogVolumePks.isEmpty())
			return;
		try {
			RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
			List<StorageCatalogVolume> catalogVolumes = new ArrayList<StorageCatalogVolume>(catalogVolumePks.size());
			for (String catalogVolumePk : catalogVolumePks) {
				StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
				catalogVolume.setPrimaryKey(catalogVolumePk);
				catalogVolumes.add(catalogVolume);
			}
			rc.remove(catalogVolumes);
		} catch (Exception e) {
			// The catalog operation is a best effort on the part of this step
			logger.warn("Unable to remove destroyed clones from the catalog", e);
		}
	}
	
	@Override
	public void run(JobsessionContext jsc, StorageRecoveryRepositories srr, EnumMessageSource messageSource, RecoveryStatusUpdater statusUpdater) {
		this.srr = srr; 
		this.jc = jsc;
		this.messageSource = messageSource;
		this.sc = StorageContext.get(jsc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), 
				statusUpdater,messageSource);
		int snapshotCount = 0;
		try {
			// Unlike the clone step, the begin message is posted even when there is nothing to
			// tear down.
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();

			// Dismount previously mounted shares from each volume
			for(Volume vol: srr.getVolumes()){
				// All shares are dismounted before any clone is destroyed, since dismounting looks
				// up the clone volume in the storage context.
				dismountVolume(vol);
			}			
			
			for (RecoveryPoint rp : srr.getRecoveryPoints()) {
				for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
					// Only snapshots for which destroyClone returns true are counted.
					if (destroyClone(snapshot)) {
						snapshotCount++;
					}
				}
			}	
			// Reached only after every volume and snapshot was processed with continue-on-error
			// on; it skips the end message, but the finally block still runs.
			if (isPartial) throw new StorageJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);

			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
		} finally {
			// Destroyed clones are removed from the catalog even when a later failure aborted the
			// step.
			catalog();
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);
		}
	}
}
