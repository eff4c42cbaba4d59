/*
 * Creates a clone volume from each unmounted snapshot of a recovery job, then records the clones
 * in the storage context, on the snapshot and in the catalog. run must come first, because it
 * stores the job's repositories, context and message source in fields that createClone,
 * getServerGroupKeys and CloneName all read. Each snapshot is cloned in turn. A failed clone is
 * reported and marks the step partial, and it aborts the job unless continue-on-error is set.
 * After the loop a partial step raises a PARTIAL job exception. Whatever happens, collected clones
 * are catalogued best effort and the final status with the snapshot count is posted.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume.SplitSupport;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.recovery.common.NewNameGenerator;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.StorageMessage;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.RecoveryInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the per-run state below (isPartial,
 * catalogVolumes, group names) starts fresh for every job.
 */
@Component("createSnapshotCloneStep")
@Scope(value = "prototype")
public class CreateSnapshotCloneStep extends StorageJobStep {
	private static final Logger logger = LoggerFactory.getLogger(CreateSnapshotCloneStep.class);
	private StorageRecoveryRepositories srr;
	private StorageContext sc;
	private JobsessionContext jc;
	private EnumMessageSource messageSource;
	private RecoveryStepStatusMsgMgr  recoveryStepStatusMsgMgr;
	private CloneName cloneName;
	private CloneGroupName cloneGroupName = new CloneGroupName(); 
	/**
	 * Set by any handled clone failure; run checks it only after every snapshot has been
	 * attempted.
	 */
	private boolean isPartial = false; 
	
	@Autowired
	private CatalogFactory catalogFactory;
	/**
	 * Catalog copies of the clones created in this run, filled by createClone and written in one
	 * batch by catalog().
	 */
	private List<StorageCatalogVolume> catalogVolumes = new ArrayList<StorageCatalogVolume>();
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_CREATESNAPSHOTCLONE;
	}

	/**
	 * Clones one snapshot's target volume, skipping snapshots that already carry a Mounted record,
	 * and on success marks the snapshot mounted with the new clone.
	 */
	private void createClone(Snapshot snapshot) {
		RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
		StorageVolume volume = target.getStorageVolume(sc);
		StorageSnapshot storageSnapshot = target.getStorageSnapshot(sc);
		boolean isInstantSplit = false;
		try {
			// Instant split needs both the make-permanent option and a volume that splits from
			// snapshot; for example option on plus FROM_SNAPSHOT gives true, while option on with
			// any other support gives false.
			isInstantSplit = srr.getRecoveryOptions().isMakePermanentEnabled() &&
					volume.getSplitSupported() == SplitSupport.FROM_SNAPSHOT;
			String newName;								
			// Instant-split clones and snapshots not needing a group clone get a per-volume name;
			// otherwise every snapshot of the same consistency group gets the same group-derived
			// name.
			if (isInstantSplit || !storageSnapshot.isGroupCloneRequired()) {
				newName = cloneName.getName(volume.getMaxNameLength(), target.getVolumeName());
			} else {
				newName = cloneGroupName.getName(volume.getMaxNameLength(), storageSnapshot.getConsistencyGroupSnapshotId());
			}				
			String status = "";
			// A snapshot already mounted is only logged and left alone, so nothing is cloned or
			// catalogued for it.
			if (snapshot.getMounted() != null) {
				status = messageSource.getMessage(XSBEnv.getLogLocale(), 
						StorageMessage.getWithIsInstantSplit(LogMessages.INFO_CLONE_ALREADY_EXISTS, isInstantSplit),
						new Object[] {snapshot.getMounted().getVolumeClone(), storageSnapshot.getName()});
				LogUtil.jobLog(logger, status);				
				return;
			}
			// Only the progress text differs between mirror, vault and primary targets; the clone
			// call below is the same for all three.
			if (target.isMirror()) {
				status = messageSource.getMessage(XSBEnv.getLogLocale(), 
						StorageMessage.getWithIsInstantSplit(LogMessages.INFO_CREATING_CLONE_MIRROR,isInstantSplit), 
						new Object[] {newName, volume.getName(), storageSnapshot.getName()});
			} else if (target.isVault()) {
				status = messageSource.getMessage(XSBEnv.getLogLocale(), 
						StorageMessage.getWithIsInstantSplit(LogMessages.INFO_CREATING_CLONE_VAULT, isInstantSplit), 
						new Object[] {newName, volume.getName(), storageSnapshot.getName()});				
			} else {
				status = messageSource.getMessage(XSBEnv.getLogLocale(), 
						StorageMessage.getWithIsInstantSplit(LogMessages.INFO_CREATING_CLONE_PRIMARY, isInstantSplit), 
						new Object[] {newName, volume.getName(), storageSnapshot.getName()});
			}							
			recoveryStepStatusMsgMgr.LogStepProgressMessage(status);
			String[] serverGroupKeys = getServerGroupKeys(snapshot);
			// Passes the deduplicated server group keys of the target's FC or iSCSI interfaces
			// along with the chosen name.
			StorageVolume clone	= volume.clone(storageSnapshot, newName, serverGroupKeys, isInstantSplit);
			sc.addStorageVolume(clone);
			StorageCatalogVolume catalogClone = ObjectMappingUtil.convert(clone.getCatalogObject(), StorageCatalogVolume.class);
			// Instant-split clones are catalogued with a RecoveryInfo flagged permanent; other
			// clones carry none.
			if (isInstantSplit) {
				RecoveryInfo recoveryInfo = new RecoveryInfo();
				recoveryInfo.setPermanent(true);
				catalogClone.setRecoveryInfo(recoveryInfo);
			}
			catalogVolumes.add(catalogClone);
			// Recording the clone on the snapshot is what the already-mounted check above and the
			// destroy step later read.
			snapshot.setMounted(new RecoveryPoint.Snapshot.Mounted(clone));
		} catch (StorageConnectionException e) {
			// Every handler follows one pattern: a general clone error naming the exception class,
			// then a specific cause message, then the partial flag, then a wrapped rethrow unless
			// continue-on-error is set. The handlers differ only in the specific message.
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_CREATESNAPSHOTCLONE,isInstantSplit), volume.getName(), storageSnapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		} catch (StorageVolumeCloneException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_CREATESNAPSHOTCLONE,isInstantSplit), volume.getName(), storageSnapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_CLONEVOLUME, volume.getName());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		} catch (StorageVolumeExistsException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_CREATESNAPSHOTCLONE,isInstantSplit), volume.getName(), storageSnapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_CLONEVOLUME_ALREADYEXISTS, volume.getName());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		} catch (StorageVolumeGetException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_CREATESNAPSHOTCLONE,isInstantSplit), volume.getName(), storageSnapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_GETVOLUME, volume.getName());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		} catch (StorageVolumeNotFoundException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_CREATESNAPSHOTCLONE,isInstantSplit), volume.getName(), storageSnapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_GETVOLUME, volume.getName());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		} catch (StorageSnapshotGetException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_CREATESNAPSHOTCLONE,isInstantSplit), volume.getName(), storageSnapshot.getName(), e.getClass().getSimpleName());
			// Snapshot lookup failures also report the target's copy type.
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_CLONEVOLUME_GETSNAPSHOT, volume.getName(), storageSnapshot.getName(), target.getCopyType());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		} catch (StorageSnapshotNotFoundException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_CREATESNAPSHOTCLONE,isInstantSplit), volume.getName(), storageSnapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,LogMessages.ERROR_NETAPP_CLONEVOLUME_GETSNAPSHOT, volume.getName(), storageSnapshot.getName(), target.getCopyType());
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError())
				throw new StorageJobException(e);
		}
	}
	
	/**
	 * Collects server group keys from the target's FC interfaces, or from its iSCSI interfaces if
	 * the volume is not FC. A volume that is neither yields an empty array. The HashSet drops
	 * duplicate keys, and the array order is unspecified.
	 */
	private String[] getServerGroupKeys(Snapshot snapshot) {
		Volume volume = srr.getVolumeForSnapshot(snapshot);
		RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
		Collection<StorageNetInterface> nifs = null;
		if (volume.isFc(sc, target.getStorageServerKey())) {
			nifs = target.getStorageFcNetInterface(sc);
		} else if (volume.isIscsi(sc, target.getStorageServerKey())) {
			nifs = target.getStorageIscsiNetInterface(sc);
		}
		Set<String> set = new HashSet<String>();
		if (nifs != null) {
			for (StorageNetInterface nif : nifs) {
				set.add(nif.getServerGroupKey());
			}
		}
		return set.toArray(new String[set.size()]);
	}
	
	/**
	 * Does nothing when no clone was created. Any failure is only logged, because this runs in
	 * run's finally block, where a thrown exception would replace the one already propagating.
	 */
	private void catalog() {
		if (catalogVolumes.isEmpty())
			return;
		try {
			RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
			rc.catalog(catalogVolumes);
		} catch (Exception e) {
			// The catalog operation is a best effort on the part of this step
			logger.error("Failed to catalog " + catalogVolumes.size() + " clone volume(s)", e);
			LogUtil.jobLog(logger, "Failed to catalog " + catalogVolumes.size() + " clone volume(s): " + e.getMessage());
		}
	}

	/**
	 * Binds the job's collaborators to fields first, then clones each unmounted snapshot, and
	 * catalogues and reports in the finally block.
	 */
	@Override
	public void run(JobsessionContext jsc, StorageRecoveryRepositories srr, EnumMessageSource messageSource, RecoveryStatusUpdater statusUpdater) {
		this.srr = srr;
		this.messageSource = messageSource;
		this.jc = jsc;
		this.sc = StorageContext.get(jsc);
		// Built here rather than as a field initializer because its constructor passes srr, which
		// is only set a few lines above.
		cloneName = new CloneName();
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, messageSource);
		int snapshotCount = 0;
		try {
			Collection<Snapshot> snapshots = srr.getUnmountedSnapshots();
			// With no unmounted snapshots, neither the begin nor the end message is posted, but
			// the finally block still runs with a count of 0.
			if (!snapshots.isEmpty()) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				for (Snapshot snapshot : snapshots) {
					// Counted before cloning, so the count covers attempted snapshots, including
					// skipped and failed ones.
					snapshotCount++;
					createClone(snapshot);
				}	
				// Raised only after all snapshots were tried with continue-on-error on; it skips
				// the end message, but the finally block still runs.
				if (isPartial) throw new StorageJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
			}
		} finally {
			// Cataloguing in finally keeps clones already created recorded even when a later
			// snapshot aborted the step.
			catalog();
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);
		}
	}	

	/**
	 * Name generator built from the job repositories with the "ECX_" prefix.
	 */
	private class CloneName extends NewNameGenerator {

		public CloneName() {
			super(CreateSnapshotCloneStep.this.srr, "ECX_");
		}
	}
	
	/**
	 * Derives clone names for consistency-group clones from the job's policy and session.
	 */
	private class CloneGroupName {
		Map<String, String> names = new HashMap<String, String>();	
		
		public CloneGroupName() {
		}
		
		public String getName(int maxNameLength, String group) {
			String name = names.get(group);
			if (name == null) {
				name = generateName(maxNameLength, group);
			}
			return name;
		}

		/**
		 * For example, policy 12, session 345 and group "cg1" give "ECX_12_345_cg1" (14
		 * characters); with maxNameLength 10 that is cut to "ECX_12_345".
		 */
		private String generateName(int maxNameLength, String group) {
			String name = "ECX_" + srr.getJobSession().getPolicyId() + "_" + 
					srr.getJobSession().getSessionId() + "_" + group;
			if (name.length() > maxNameLength) {
				name = name.substring(0, maxNameLength);
			}
			return name;
		}
	}
}
