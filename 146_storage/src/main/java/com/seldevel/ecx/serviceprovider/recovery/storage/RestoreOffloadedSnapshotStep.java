package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Restores volume snapshots that were offloaded.
 */
@Component("restoreOffloadedSnapshotStep")
@Scope("prototype")
public class RestoreOffloadedSnapshotStep extends StorageJobStep {

	private static final Logger logger = LoggerFactory.getLogger(RestoreOffloadedSnapshotStep.class);

	private StorageRecoveryRepositories srr;
	private StorageContext sc;
	private JobsessionContext jc;
	private EnumMessageSource messageSource;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	private boolean isPartial = false;
	private long sessionId = 0;
	private String jobId = null;
	
	@Value("${recovery.netapp.FlexClonePrefix}")
    private String FlexClonePrefix;
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	private List<StorageCatalogSnapshot> catalogSnapshots = new ArrayList<StorageCatalogSnapshot>();
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RESTOREOFFLOADEDSNAPSHOT;
	}
	
	/**
	 * Returns false when the snapshot is already mounted, is not offloaded, or fails while
	 * continue-on-error is set. Returns true once restoreFromOffload returns without throwing.
	 */
	private boolean restoreOffload(RecoveryPoint.Snapshot snapshot) {
		RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
		if (null == target)
			return false;
		StorageVolume volume = target.getStorageVolume(sc);
		StorageSnapshot storageSnapshot = target.getStorageSnapshot(sc);

		boolean isInstantSplit = false;
		String status = "";
			
		try {	
			isInstantSplit = false;
			
			// If the volume snapshot was already mounted, it is already available no splitting is necessary.
			if (snapshot.getMounted() != null) {
				status = String.format("A volume (%s) copy (%s) was already created from snapshot (%s).",
						(null != volume.getName())?volume.getName():"null", 
						snapshot.getMounted().getVolumeClone(),
						(null != target.getName())?target.getName():"null");
				LogUtil.jobLog(logger, status);
				return false;
			}
			
		    // is this snapshot offloaded?
		    if (!target.isOffload()) {
		    	// skip this snapshot as it is not offloaded...
		    	status = String.format("Volume (%s) snapshot (%s) is not offloaded.",
		    			(null != volume.getName())?volume.getName():"null", 
	    				(null != target.getName())?target.getName():"null");
		    	LogUtil.jobLog(logger, status);
		    	return false;
		    }
		    
		    // restore the offloaded snapshot
			status = String.format("Restoring volume (%s) snapshot (%s) from offloaded.", 
					(null != volume.getName())?volume.getName():"null",
					(null != target.getName())?target.getName():"null");
			recoveryStepStatusMsgMgr.LogStepProgressMessage(status);
			
			// Call down to the storage driver layer to do the restore.
		    StorageSnapshot restoredSnapshot = storageSnapshot.restoreFromOffload();
		    
		    // If the restore is successful, the target is updated to make this restored snapshot available for recovery jobs using this recovery point.
		    if (null != restoredSnapshot) {
		    	// Look up the offload and primary catalog entries of this version.
		    	StorageCatalogSnapshot catSnapOffload = getOffloadSnapshotRecord(target.getVersionId());	
		    	// Either lookup yields null on a catalog error. A null offload record makes the
		    	// record access below throw, and the snapshot then counts as a failed restore.
		    	StorageCatalogSnapshot catSnapPrimary = getPrimarySnapshotRecord(target.getVersionId());
		    	// If there is only an offload catalog entry, build a basic primary entry from it
				if (null == catSnapPrimary){
					catSnapPrimary = getOffloadSnapshotRecord(target.getVersionId());	
					catSnapPrimary.getProtectionInfo().setSubPolicyType("SNAPSHOT");			
					String pk = catSnapPrimary.getPrimaryKey();
					String newPk=pk;
					// Only the part before the first colon is kept; for example "abc:xyz" becomes
					// "abc". A key without a colon is left unchanged.
					if ( pk.contains(":")) {
						String[ ] pkSplit = pk.split(":");
						newPk = pkSplit[0];
						catSnapPrimary.setPrimaryKey(newPk);
					}
					status = String.format("Restored snapshot (%s) only had an offload catalog entry with name (%s) and id (%s). Offload pk was (%s). New primary pk is (%s)." , 
							(null != target.getName()) ? target.getName() : "",
							(null != catSnapPrimary.getName()) ? catSnapPrimary.getName() : "",
							(null != catSnapPrimary.getStorageSnapshotId()) ? catSnapPrimary.getStorageSnapshotId() : "",
							(null != pk) ? pk : "",
							(null != newPk) ? newPk : "");
					LogUtil.jobLog(logger, status);
				}				
		    	// These overwrite the values from any earlier snapshot, so the last restored
		    	// snapshot's job and session ids are used for the whole catalog batch.
		    	sessionId = catSnapOffload.getSessionId();
		    	jobId = catSnapOffload.getJobId();
		    	
		    	// capture the newly restored snapshot ID
		    	String idRestored = restoredSnapshot.getId();
		    	
		    	// For Pure, the restored snapshot has its own name and ID, so the catalog entries are updated to them
		    	if (restoredSnapshot.getStorageType().toLowerCase().equals("pure")) {
		    		String dlsName = restoredSnapshot.getName();
		    		logger.info("Name of snapshot downloaded from cloud="+dlsName);
		    		catSnapPrimary.getName();
		    		String origSnapId = catSnapPrimary.getStorageSnapshotId();
		    		catSnapPrimary.setStorageSnapshotId(idRestored);
		    		catSnapPrimary.setName(dlsName);
		    		status = String.format("Restored snapshot (%s) name was changed to (%s) and its ID changed from (%s) to (%s)." , 
							(null != target.getName()) ? target.getName() : "",
							(null != dlsName) ? dlsName : "",
							(null != origSnapId) ? origSnapId : "",
							(null != catSnapPrimary.getStorageSnapshotId()) ? catSnapPrimary.getStorageSnapshotId() : "");
					LogUtil.jobLog(logger, status);
					catalogSnapshots.add(catSnapPrimary);
		    		// The offload record is kept in step with the primary's new snapshot id and
		    		// name.
		    		catSnapOffload.setStorageSnapshotId(catSnapPrimary.getStorageSnapshotId());
		    		catSnapOffload.setName(catSnapPrimary.getName());
		    		catalogSnapshots.add(catSnapOffload);
		    	}
				
				// add the restored snapshot to the target for this snapshot's volume
				target.setStorageSnapshot(restoredSnapshot);
				
				// add the restored snapshot to the storage context's list of snapshots
				sc.addStorageSnapshot(restoredSnapshot);
		    } else {
		    	throw new IllegalStateException("The restore returned no snapshot.");
		    }
		    
		    // log a success message
			status = String.format("Restored volume (%s) snapshot (%s) from offloaded.", 
					(null != volume.getName())?volume.getName():"null",
					(null != target.getName())?target.getName():"null");
			LogUtil.jobLog(logger, status);
		    return true;
	    } catch (Exception e) {
	    	// log a failed message
			status = String.format("Exception (%s) during restore of volume (%s) snapshot (%s) from offloaded.", 
					(null != e.getMessage())?e.getMessage():"unknown",
					(null != volume.getName())?volume.getName():"null",
					(null != target.getName())?target.getName():"null");
			LogUtil.jobLogError(logger, status);
			// Set before any rethrow, so run reports PARTIAL once all snapshots have been tried.
			isPartial = true;
			if (!srr.isContinueOnError())
				throw new StorageJobException(e);
	        return false;
	    }		
	}
	
	/*
	 * Catalog the array of catalog snapshot records
	 */
private void catalog() {
		
		// With nothing queued, jobId and sessionId may still hold their initial values, so the
		// catalog is not called.
		if (catalogSnapshots.isEmpty())
			return;

		// This runs from run's finally block. Swallowing errors stops a catalog failure from
		// replacing the step's own exception or outcome.
		try {
			RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
			rc.catalogWithJobAndSessionIds(catalogSnapshots, jobId, sessionId);
		} catch (Exception e) {
			logger.warn("Failed to catalog the restored snapshots", e);
		}
		
	}
	
	/**
	 * Determines if the step needs to run.
	 * 
	 * @param snapshots the unmounted snapshots
	 * @return true if the step should be run, otherwise false.
	 */
	public boolean isNeeded(Collection<RecoveryPoint.Snapshot> snapshots){
    	
    	if(snapshots.isEmpty())
    		return false;
    	
    	// A snapshot whose target is null is ignored. One offloaded target is enough to run the
    	// step.
    	for(RecoveryPoint.Snapshot snapshot:snapshots){
    		RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
    		if (null != target && target.isOffload()) return true;
        }

    	return false;
	}
	
	/**
	 * Restore volume snapshots that were offloaded.
	 */
	@Override
	public void run(JobsessionContext jsc, StorageRecoveryRepositories srr, EnumMessageSource messageSource, RecoveryStatusUpdater statusUpdater) {
		
		// State is kept in fields for this run. Prototype scope gives each job its own instance
		// and its own catalog list.
		this.srr = srr;
		this.messageSource = messageSource;
		this.jc = jsc;

		// Get the storage context.
		sc = StorageContext.get(jsc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(this.getStepID(), statusUpdater, this.messageSource);
		int snapshotCount = 0;
		try {
	
			// get the collection of snapshots not already mounted and determine if any require action
	        Collection<RecoveryPoint.Snapshot> snapshots = srr.getUnmountedSnapshots();
	        if(isNeeded(snapshots)) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				// Every unmounted snapshot is passed on, and restoreOffload skips those that need
				// no restore.
				for(RecoveryPoint.Snapshot snapshot:snapshots){
					snapshotCount++;
					restoreOffload(snapshot);
				}
				// Thrown after the loop so every snapshot is attempted first. The end message is
				// then skipped, but the finally block still runs.
				if (isPartial) {
					throw new StorageJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
				}
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
	        }
		} finally {
			// Catalogs records for restores that succeeded, even when the step ends partial or
			// with an exception.
			catalog();
			// The count covers every snapshot visited, including skipped ones.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);
		}
		
	}
	
	/**
	 * Returns null when the lookup throws, after logging a warning.
	 */
	private StorageCatalogSnapshot getOffloadSnapshotRecord(String versionUUID) {
	
		StorageCatalogSnapshot scs = null;
		try {
			RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
			scs = rc.getOffloadSnapshotRecord(versionUUID);
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "Failed to load catalog entry for the cloud offload snapshot because of exception="+e.getMessage());
		}
		
		return scs;
	}
	
	private StorageCatalogSnapshot getPrimarySnapshotRecord(String versionUUID) {
		
		StorageCatalogSnapshot scs = null;
		try {
			RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
			scs = rc.getPrimarySnapshotRecord(versionUUID);
			// A null record makes these calls throw, so the result is null either way and the
			// warning is logged.
			scs.getProtectionInfo();
			scs.getPrimaryKey();
			
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, "Failed to load catalog enry for the primary snapshot of a cloud protected snapshot because of exception="+e.getMessage());
		}
		
		return scs;
	}
}
