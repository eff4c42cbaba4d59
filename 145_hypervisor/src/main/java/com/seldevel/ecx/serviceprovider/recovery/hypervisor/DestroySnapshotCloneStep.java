/*
 * Destroys the storage volume clones mounted for each snapshot of the job's recovery points,
 * unless the job keeps clones, then removes the destroyed volumes from the catalog. destroyClone
 * records the key of each destroyed volume in catalogVolumePks and each snapshot whose destroy
 * threw in failedToDelete. After every snapshot has been tried, run fails the job if any failures
 * were recorded and best-effort cleanup is off. The finally block always runs catalog before exit,
 * so volumes destroyed before a failure are still removed from the catalog. Both collections live
 * in instance fields and run does not clear them.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.StorageMessage;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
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

@Component("RECOVERY_HYPERVISOR_destroySnapshotCloneStep")
@Scope("prototype")
public class DestroySnapshotCloneStep extends HypervisorJobStep {

    private static final Logger logger = LoggerFactory.getLogger(DestroySnapshotCloneStep.class);

    private HypervisorJobContext hjc;

    private StorageContext sc;

    private JobsessionContext jc;

    private StepLogger stepLogger;

    /**
     * Injected by Spring and used only to build the RecoveryCatalog in catalog.
     */
    @Autowired
    private CatalogFactory catalogFactory;
    
    /**
     * Keys of volumes destroyed in this run; being a set, a key added twice is removed from the
     * catalog once.
     */
    private Set<String> catalogVolumePks = new HashSet<>();
    
    /**
     * Snapshots whose clone destroy threw a caught storage exception; if this is not empty, run
     * throws unless best-effort cleanup is enabled.
     */
    private final List<RecoveryPoint.Snapshot> failedToDelete = new ArrayList<>();

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_DELETESNAPSHOTCLONE;
    }
    
    /**
     * Returns true only when a clone volume was destroyed. A snapshot with no mount, a split mount
     * or no clone returns false without being counted as failed, and if it has a target name a job
     * log detail notes that no clone was deleted.
     */
    private boolean destroyClone(RecoveryPoint.Snapshot snapshot) {
        RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
        // Starts empty so the catch blocks have a non-null volume name even when the exception is
        // thrown before volume is assigned.
        String volumeName = "";
        StorageVolume volume = null;
        String snapshotName = null;
        RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
        snapshotName = target != null ? target.getName() : null;
        try {
            if (mounted != null) {
                if (!mounted.isSplit()) {
                    volume = mounted.getVolumeClone(sc);
                }
            }
            if (volume != null) {
                volumeName = volume.getName();
                stepLogger.getMessage(StorageMessage.getWithVolumeType(LogMessages.INFO_STORAGE_DELETE_CLONE, volume), volumeName).toLog().toStatus();
                volume.destroy(true, false);
                // The key is added only after destroy returns, so a volume whose destroy failed
                // stays in the catalog.
                catalogVolumePks.add(volume.getKey());
                return true;
            } else if (snapshotName != null) {
                LogUtil.jobLogDetail(logger, LogMessages.INFO_NO_DELETE_CLONE, snapshotName);
            }
            return false;
        }
        catch (StorageConnectionException cause) {
            stepLogger.getMessage(StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DESTROYSNAPSHOTCLONE, volume), volumeName, snapshotName, cause.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            // Connection failures log a second message carrying the storage name and the
            // exception.
            stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, cause.getStorageName()).error().exception(cause).toLog();
        }
        catch (StorageVolumeDestroyException cause) {
            stepLogger.getMessage(StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DESTROYSNAPSHOTCLONE, volume), volumeName, snapshotName, cause.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DESTROYVOLUME, volume), volumeName).error().exception(cause).toLog();
        }
        // Reached only from the two catch blocks. Other exception types propagate out of run
        // without recording the snapshot, though the finally block in run still runs.
        failedToDelete.add(snapshot);
        return false;
    }

    /**
     * Uses the same tests as destroyClone, but looks up the clone before checking for a split.
     * Returns false right away when the job keeps clones.
     */
    private boolean isNeeded() {
        if (hjc.isPreserveClones()) {
            return false;
        }
        for (RecoveryPoint rp : hjc.getRecoveryPoints()) {
            for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
                if (snapshot.getMounted() != null) {
                    if (snapshot.getMounted().getVolumeClone(sc) != null) {
                        if (!snapshot.getMounted().isSplit()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    
    /**
     * Does nothing when cataloging is off or nothing was destroyed. Otherwise it builds one
     * StorageCatalogVolume per key, carrying only the primary key, and removes them in one call;
     * with two destroyed volumes, one list of two entries is passed to remove.
     */
    private void catalog() {
        if (!hjc.isCatalog()) {
            return;
        }
        if (catalogVolumePks.isEmpty()) {
            return;
        }
        try {
            RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
            List<StorageCatalogVolume> catalogVolumes = new ArrayList<>(catalogVolumePks.size());
            for (String catalogVolumePk : catalogVolumePks) {
                StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
                catalogVolume.setPrimaryKey(catalogVolumePk);
                catalogVolumes.add(catalogVolume);
            }
            rc.remove(catalogVolumes);
        } catch (Exception e) {
            // Catalog cleanup failures are logged and otherwise ignored
            logger.warn("Failed to remove destroyed clone volumes from the catalog: {}", catalogVolumePks, e);
        }
    }
    

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        this.hjc = hjc;
        this.sc = StorageContext.get(jc);
        this.jc = jc;
        stepLogger = slf.createStepLogger(logger, getStepID());
        int snapshotCount = 0;

        try {
            // Returning here still runs the finally block: catalog returns at once on the empty
            // set, and exit reports zero.
            if (!isNeeded()) {
                return;
            }

            stepLogger.begin();

            for (RecoveryPoint rp : hjc.getRecoveryPoints()) {
                for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
                	if (destroyClone(snapshot)) {
                        snapshotCount++;
                    }
                    
                }
            }
            
            // Checked only after every snapshot has been tried, so one failed clone does not leave
            // the others undestroyed.
            if (!failedToDelete.isEmpty()) {
                if (!hjc.isBestEffortCleanup()) {
                    // The throw skips end; the finally block still catalogs the clones already
                    // destroyed and calls exit with the count reached.
                    throw new HypervisorJobException(RecoveryJobException.Reason.CLEANUP_FAILED);
                }
            }

            stepLogger.end(snapshotCount);
        } finally {
            catalog();
            stepLogger.exit(snapshotCount);
        }
    }
}
