/*
 * Runs a recovery job step that starts split-clone operations on the clone volumes mounted from
 * recovery snapshots, polls them until they finish, and marks the resulting volumes as permanent
 * in the catalog. run stores the job context in fields that every other method reads, so it must
 * be called first. For each volume it calls splitClone, which uses isSplitSuppoted either to start
 * a split or to queue the volume for cataloguing without one. It then polls the started tasks
 * through getSplitCloneStatus every five seconds, dropping tasks that finish or fail. Any skipped
 * or failed volume sets isPartial, which ends the step with a PARTIAL StorageJobException, while
 * catalog() and the final status message still run in the finally block.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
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
 * This bean name equals SPLIT_CLONE_VOLUME_STEP_BEAN_NAME in StorageConstants. Prototype scope
 * gives each lookup a new instance, so isPartial, isStartedSplitclone and catalogVolumePks start
 * fresh for every run.
 */
@Component("splitCLoneVolumeStep")
@Scope("prototype")
public class SplitVolumeCloneStep  extends StorageJobStep {
	
	private final static Logger logger = LoggerFactory.getLogger(SplitVolumeCloneStep.class);
	
	/**
	 * These fields stay null until run assigns them, and isSplitSuppoted, splitClone and
	 * getSplitCloneStatus all dereference them.
	 */
	private StorageRecoveryRepositories srr;
	private StorageContext sc;
	private JobsessionContext jc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	private EnumMessageSource messageSource;
	/**
	 * This is the polling interval in seconds; it is multiplied by 1000 because Thread.sleep takes
	 * milliseconds.
	 */
	private static final int SPLITCLONE_STATUS_SLEEP = 5; // Seconds
	/**
	 * This flag is set when a volume cannot be split or a split or status call fails. run checks
	 * it once, after polling, to raise PARTIAL.
	 */
	private boolean isPartial = false;
	/**
	 * This flag becomes true only after some volume.split() call returns. If no split started, the
	 * polling loop is skipped entirely.
	 */
	private boolean isStartedSplitclone = false;
	
	@Autowired
	private CatalogFactory catalogFactory;

	/**
	 * These are the volume ids to mark permanent in the catalog. They are added for volumes that
	 * need no split and for splits that reach 100. Because it is a set, an id added twice is
	 * updated once.
	 */
	private Set<String> catalogVolumePks = new HashSet<String>();
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_SPLITCLONEVOLUME;
	}
	
	/**
	 * Returns true only for split support values other than NONE, FROM_SNAPSHOT and NOT_NEEDED.
	 * NONE marks the run partial. FROM_SNAPSHOT marks it partial when make-permanent is off and
	 * otherwise queues the id, as NOT_NEEDED does. It reads srr and messageSource, so it only
	 * works after run.
	 */
	public boolean isSplitSuppoted (StorageVolume.SplitSupport splitSupport, String volumeName, String volumeId, String serverName) { 

		if (splitSupport == StorageVolume.SplitSupport.NONE) {
			// Split clone will not work on this volume
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_SPLIT_CLONE_NOT_SUPPORTED.name(), new Object[]{volumeName, serverName});
			isPartial = true;
			return false;
		} 
		if (splitSupport == StorageVolume.SplitSupport.FROM_SNAPSHOT) {
			if(!srr.getRecoveryOptions().isMakePermanentEnabled()) {
				// Clone is not to be made permanent, so it cannot be used
				LogUtil.jobLogError(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SPLIT_CLONE_FROM_SNAPSHOT, new Object[]{volumeName, serverName}));
				isPartial = true;
				return false;
			}
			// Do not attempt to split clone.
			LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SPLIT_CLONE_NOT_NEEDED, new Object[]{volumeName, serverName}));
			catalogVolumePks.add(volumeId);
			return false;
		} 
		if (splitSupport == StorageVolume.SplitSupport.NOT_NEEDED) {
			// Do not attempt to split clone.
			LogUtil.jobLogWarn(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SPLIT_CLONE_NOT_NEEDED, new Object[]{volumeName, serverName}));
			catalogVolumePks.add(volumeId);
			return false;
		}

		return true;
	}

	/**
	 * Returns the split task handle, or null when there is nothing to poll: a null snapshot or
	 * clone volume, an unsupported volume, or a caught failure. Failures post a step error and a
	 * bubbled-up message and mark the run partial. They rethrow as StorageJobException unless
	 * continue-on-error is set.
	 */
	private StorageSplitTask splitClone(RecoveryPoint.Snapshot.Mounted snapshot) {
		if (snapshot == null) {
			return null;
		}
		// The name string is used in the progress and error messages, while the volume object
		// resolved through the storage context is what gets split.
		String volumeName = snapshot.getVolumeClone();
		StorageVolume volume =  snapshot.getVolumeClone(sc);
		if (volume == null) {
			return null;
		}
		StorageServer server = sc.getStorageServer(volume.getStorageServerKey());
		if (!isSplitSuppoted(volume.getSplitSupported(), volume.getName(), volume.getId(), server.getName())) {
			return null;
		}
		LogMessages logMessage = LogMessages.ERROR_SPLITCLONEVOLUME;
		LogMessages bubblelogMessage = LogMessages.ERROR_NETAPP_SPLITCLONEVOLUME;
		try {
			// Split Clone the Volume

			if (volume == null ) {
				return null;
			}
			recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SPLIT_CLONE, new Object[]{volumeName}));
			// The returned task is the only handle used later to refresh and read split progress.
			StorageSplitTask status = volume.split();
			// This is set only after split() returns, so a run in which every split throws never
			// enters the polling loop.
			isStartedSplitclone = true;
			LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SPLIT_CLONE_STARTED, new Object[]{volume.getName()}));
			return status;

		}
		catch (StorageConnectionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, logMessage, volumeName, e.getClass().getSimpleName());
			// A connection failure bubbles up a session message with the storage name, whereas a
			// split failure below bubbles up with the volume name.
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError()) {
				throw new StorageJobException(e);
			}
		} catch (StorageVolumeSplitException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, logMessage, volumeName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, bubblelogMessage, volumeName);
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError()) {
				throw new StorageJobException(e);
			}
		}
		return null;
	}
	
	/**
	 * Returns percent complete, with 100 for a null task and -100 when update fails. Example: a
	 * task reporting 40 returns 40 and stays in the poll list. A StorageTaskUpdateException with
	 * continue-on-error set returns -100, and run then drops the task. Without continue-on-error
	 * it throws instead.
	 */
	private Integer getSplitCloneStatus(StorageSplitTask status) {
		Integer percentComplete = 100;
		if (status == null) {
			return percentComplete;
		}
		String volumeName = status.getVolumeName();
		LogMessages logMessage = LogMessages.ERROR_SPLITCLONEVOLUMESTATUS;
		LogMessages bubblelogMessage = LogMessages.ERROR_NETAPP_SPLITCLONEVOLUMESTATUS;
		try {
			// Refresh the split progress
			
			status.update();
			percentComplete = status.getPercentageComplete();
			if(percentComplete>= 100) {
				LogUtil.jobLog(logger, messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SPLIT_CLONE_COMPLETED, new Object[]{volumeName}));
			}
			return percentComplete;

		}
		catch (StorageConnectionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, logMessage, volumeName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			isPartial = true;
			percentComplete = -100;
			if (!srr.getRecoveryOptions().isContinueOnError()) {
				throw new StorageJobException(e);
			}
		} catch (StorageTaskUpdateException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, logMessage, volumeName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, bubblelogMessage, volumeName);
			isPartial = true;
			percentComplete = -100;
			if (!srr.getRecoveryOptions().isContinueOnError()) {
				throw new StorageJobException(e);
			}
		}
		return percentComplete;
	}
	
	/**
	 * Scans the recovery snapshots for the one whose mounted clone key equals the task's volume
	 * key. A null result means the finished volume is not queued for cataloguing.
	 */
	private RecoveryPoint.Snapshot getSnapshotForSplitTask(StorageSplitTask status) {
		// Find the snapshot whose mounted clone is the split volume
		for (RecoveryPoint.Snapshot snapshot: srr.getSnapshots()) {
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if(mounted != null) {
				if (mounted.getVolumeCloneKey().equals(status.getVolumeKey())) {
					return snapshot;
				}
			}
		}	
		
		return null;
	}

	/**
	 * Uses one RecoveryCatalog for all queued ids, each sent as a StorageCatalogVolume carrying
	 * only its primary key. Any exception is logged and swallowed, so a catalog error cannot
	 * replace the step's own exception or skip the final status message in run's finally block.
	 */
	private void catalog() {
		if (catalogVolumePks.isEmpty()) {
			return;
		}
		try {
			RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
			for (String catalogVolumePk : catalogVolumePks) {
				StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
				catalogVolume.setPrimaryKey(catalogVolumePk);
				rc.updateIsPermanent(catalogVolume, true);	
			}
		} catch (Exception e) {
			logger.error("Failed to set isPermanent in catalog for split clone volumes", e);
		}
	}
	
	/**
	 * Order: start every split, poll until none is running or the job is cancelling, report
	 * partial, then always update the catalog and close the step status in finally.
	 */
	@Override
	public void run(JobsessionContext jsc,StorageRecoveryRepositories srr, EnumMessageSource messageSource, RecoveryStatusUpdater statusUpdater) {
		// These assignments must come first because every helper method reads these fields.
		this.srr = srr;
		this.sc = StorageContext.get(jsc);
		this.jc = jsc;
		this.messageSource = messageSource;
		this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, messageSource);
		// Counts only splits seen reaching 100 while polling, not volumes queued without a split.
		// The count goes to both the end and finally messages.
		int volumes = 0;
		try {
			this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			List<StorageSplitTask> statusList = new ArrayList<StorageSplitTask>();
			for(Volume vol:srr.getVolumes()) {
				RecoveryPoint.Snapshot snapshot = vol.getSnapshot(srr, messageSource);
				// A volume with no snapshot passes null, which splitClone returns as null, so
				// nothing is tracked for it.
				RecoveryPoint.Snapshot.Mounted mountedVol = snapshot == null ? null : snapshot.getMounted();
				StorageSplitTask status = splitClone(mountedVol);
				if (status != null ) {
					statusList.add(status);
				}
			}
			int progress = 0;
			// Polling stops when nothing is still running (progress stays 100) or the job is
			// cancelling.
			while (isStartedSplitclone && progress < 100 && !srr.getJobSession().isCancelling()) {
				// Reports the previous pass's minimum progress; the first pass reports 0.
				recoveryStepStatusMsgMgr.SetStepPercentageMessage(progress);
				try {Thread.sleep(SPLITCLONE_STATUS_SLEEP*1000);} catch (InterruptedException ignore) {}
				// Progress is reset to 100, then lowered to the smallest in-progress value.
				// Example: tasks at 30 and 70 give 30, so the loop continues. If every task has
				// finished or failed, it stays 100 and the loop ends.
				progress = 100;
				List<StorageSplitTask> inProgressList = new ArrayList<StorageSplitTask>();
				for(final StorageSplitTask status: statusList) {
					String volumeName = status.getVolumeName();
					String Status = "";
					Status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SPLIT_CLONE_STATUS, new Object[]{volumeName});
					int splitProgress = getSplitCloneStatus(status);
					if (splitProgress >= 100) {
						RecoveryPoint.Snapshot snapshot = getSnapshotForSplitTask(status);
						// Ensure volume will have isPermanent flag updated in catalog
						if (snapshot != null) {
							// The clone's volume id is queued so catalog() marks it permanent.
							catalogVolumePks.add(snapshot.getMounted().getVolumeCloneId());
						}
						volumes++;
						recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, 100);
					}
					// Check for failure of some kind
					else if (splitProgress <= -100) {
						recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, -100);
					}
					else {
						// Still in progress, keep polling
						inProgressList.add(status);
						if (splitProgress < progress) {
							progress = splitProgress;
						}
						this.recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, splitProgress);
					}
					// On cancel, tasks not yet checked in this pass are left out of the next list,
					// and the while condition also ends the loop.
					if (srr.getJobSession().isCancelling()) {
						break;
					}
				}
				// Only tasks still in progress are refreshed on the next pass.
				statusList = inProgressList;
			}
			
			// Throwing here skips EndStepStatusMessageWithCount, but the finally block still
			// catalogs and posts the final count.
			if (isPartial)
				throw new StorageJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
			this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumes);
		} finally {
			// Cataloguing runs before the final status message, whether the step ended normally or
			// by an exception.
			catalog();
			this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumes);
		}
	}
	
	
}
