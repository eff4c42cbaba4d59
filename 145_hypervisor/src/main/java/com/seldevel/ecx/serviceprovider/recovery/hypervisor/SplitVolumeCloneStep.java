/*
 * Starts a split of each mounted clone volume for a recovery job, then polls the split tasks until
 * none is still running. run sets hjc, jc, sc and stepLogger before calling any helper, so the
 * helpers must not be called on their own first. Volumes that end up split, or that need no split,
 * have their clone ids gathered in catalogVolumePks, and catalog() marks them permanent from run's
 * finally block. Any skipped or failed split sets isPartial, and after polling that flag makes the
 * step fail with PARTIAL status. Spring creates a new prototype instance per lookup, so these
 * per-run fields are not shared between runs.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import static com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.*;
import static com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.StorageMessage.get;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume.SplitSupport;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Timer;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot.Mounted;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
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

@Component("RECOVERY_HYPERVISOR_splitCLoneVolumeStep")
@Scope(value = "prototype")
public class SplitVolumeCloneStep extends HypervisorJobStep {
    private static final Logger logger = LoggerFactory.getLogger(SplitVolumeCloneStep.class);
    /**
     * hjc, sc, jc and stepLogger are assigned at the start of run; every helper below reads them.
     */
    private HypervisorJobContext hjc;
    private StorageContext sc;
    private JobsessionContext jc;
    private StepLogger stepLogger;
    /**
     * Stays null until the first polling pass; null means progress is written to the log on that
     * pass.
     */
    private Timer timer;

    /**
     * Seconds to wait between status polls; the sleep multiplies it by 1000 to get milliseconds.
     */
    private static final int SPLITCLONE_STATUS_SLEEP = 5;

    /**
     * Set whenever a volume cannot be split or a split or status call fails; run turns it into a
     * PARTIAL outcome after polling.
     */
    private boolean isPartial = false;
    /**
     * Becomes true only after some volume.split() call returns; the polling loop in run is entered
     * only when it is true.
     */
    private boolean isStartedSplitclone = false;

    @Autowired
    private CatalogFactory catalogFactory;
    /**
     * Clone ids of volumes to mark permanent; being a set, an id that is added twice is cataloged
     * once.
     */
    private Set<String> catalogVolumePks = new HashSet<>();

    /**
     * 100 means finished; -100 is the value getSplitCloneStatus returns when a task's status could
     * not be read.
     */
    private static final int PERCENT_COMPLETE = 100;
    private static final int PERCENT_FAILED = -100;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SPLITCLONEVOLUME;
    }

    /**
     * Returns true if we should continue with split. If split can not be done, then log
     *
     * {@link LogMessages#ERROR_SPLIT_CLONE_NOT_SUPPORTED}<br>
     *
     * Note: If we can continue, submit the split task
     *
     * @param mounted
     * @param splitSupport
     * @param volumeName
     * @param serverName
     * @return true if split can happen
     */
    public boolean isSplitSuppoted(Mounted mounted, SplitSupport splitSupport, String volumeName, String serverName) {
        // A false return does not always mean failure: NONE is an error and sets isPartial, but
        // NOT_NEEDED, and FROM_SNAPSHOT when make-permanent is enabled, record the volume and mark
        // it split without starting a task.
        if (splitSupport == SplitSupport.NONE) {
            LogUtil.jobLogError(logger, ERROR_SPLIT_CLONE_NOT_SUPPORTED, volumeName, serverName);
            isPartial = true;
            return false;
        }
        if (splitSupport == SplitSupport.FROM_SNAPSHOT) {
            if (!hjc.isMakePermanentEnabled()) {
                LogUtil.jobLogError(logger, ERROR_SPLIT_CLONE_FROM_SNAPSHOT, volumeName, serverName);
                isPartial = true;
                return false;
            } else {
                LogUtil.jobLogWarn(logger, ERROR_SPLIT_CLONE_NOT_NEEDED, volumeName, serverName);
                catalogVolumePks.add(mounted.getVolumeCloneId());
                mounted.setSplit(true);
                return false;
            }
        } else if (splitSupport == SplitSupport.NOT_NEEDED) {
            LogUtil.jobLogWarn(logger, ERROR_SPLIT_CLONE_NOT_NEEDED, volumeName, serverName);
            catalogVolumePks.add(mounted.getVolumeCloneId());
            mounted.setSplit(true);
            return false;
        }
        // Any other split support value lets the caller submit the split.
        return true;
    }

    /**
     * Returns the started task, or null when the mount is null or already split, the volume cannot
     * be resolved, the split is not supported, or a storage error occurs while continue-on-error
     * is set.
     */
    private StorageSplitTask splitClone(Mounted snapshot) {
        StepMessage message;
        if (snapshot == null || snapshot.isSplit()) {
            return null;
        }
        String volumeName = snapshot.getVolumeClone();
        StorageVolume volume = snapshot.getVolumeClone(sc);
        if (volume == null) {
            return null;
        }
        // The server is looked up only for its name in the messages isSplitSuppoted logs.
        StorageServer server = sc.getStorageServer(volume.getStorageServerKey());
        if (!isSplitSuppoted(snapshot, volume.getSplitSupported(), volume.getName(), server.getName())) {
            return null;
        }
        try {
            // INFO_STORAGE_SPLIT_CLONE
            message = stepLogger.getMessage(get(INFO_STORAGE_SPLIT_CLONE, volume), volumeName).toLog();
            message.toStatus();
            StorageSplitTask status = volume.split();
            // Set only after split() returns, so a failed submission alone never starts the
            // polling loop.
            isStartedSplitclone = true;
            LogUtil.jobLog(logger, get(INFO_STORAGE_SPLIT_CLONE_STARTED, volume), volume.getName());
            return status;
        }
        catch (StorageConnectionException e) {
            // ERROR_STORAGE_SPLITCLONEVOLUME_DETAIL
            message = stepLogger.getMessage(get(ERROR_STORAGE_SPLITCLONEVOLUME_DETAIL, volume), volumeName, e.getClass().getSimpleName()).error().toLog();
            message.toStatusSeeLogForDetails();
            // ERROR_NETAPP_CREATESESSSION
            message = stepLogger.getMessage(ERROR_NETAPP_CREATESESSSION, e.getStorageName()).error().exception(e).toLog();
            isPartial = true;
            // When continue-on-error is set, control falls through to return null, leaving this
            // volume unsplit and the job partial.
            if (!hjc.isContinueOnError()) {
                throw new HypervisorJobException(e);
            }
        }
        catch (StorageVolumeSplitException e) {
            // ERROR_STORAGE_SPLITCLONEVOLUME_DETAIL
            message = stepLogger.getMessage(get(ERROR_STORAGE_SPLITCLONEVOLUME_DETAIL, volume), volumeName, e.getClass().getSimpleName()).error().toLog();
            message.toStatusSeeLogForDetails();
            // ERROR_STORAGE_SPLITCLONEVOLUME
            message = stepLogger.getMessage(get(ERROR_STORAGE_SPLITCLONEVOLUME, volume), volumeName).error().exception(e).toLog();
            isPartial = true;
            if (!hjc.isContinueOnError()) {
                throw new HypervisorJobException(e);
            }
        }
        return null;
    }

    /**
     * Refreshes the task and returns its percentage; a null task counts as 100 (done), and a
     * failed read returns -100 unless continue-on-error is off, in which case it throws. For
     * example, an update reporting 40 returns 40.
     */
    private Integer getSplitCloneStatus(StorageSplitTask status) {
        StepMessage message;
        Integer percentComplete = PERCENT_COMPLETE;
        if (status == null) {
            return percentComplete;
        }
        String volumeName = status.getVolumeName();
        try {
            status.update();
            percentComplete = status.getPercentageComplete();
            // Any value of 100 or more counts as finished and logs the finished message.
            if (percentComplete >= PERCENT_COMPLETE) {
                LogUtil.jobLog(logger, get(INFO_STORAGE_SPLIT_CLONE_FINISHED, status), volumeName);
            }
            return percentComplete;
        }
        catch (StorageConnectionException e) {
            // ERROR_STORAGE_SPLITCLONEVOLUMESTATUS_DETAIL
            message = stepLogger.getMessage(get(ERROR_STORAGE_SPLITCLONEVOLUMESTATUS_DETAIL, status), volumeName, e.getClass().getSimpleName()).error().toLog();
            message.toStatusSeeLogForDetails();
            // ERROR_NETAPP_CREATESESSSION
            message = stepLogger.getMessage(ERROR_NETAPP_CREATESESSSION, e.getStorageName()).error().exception(e).toLog();
            isPartial = true;
            percentComplete = PERCENT_FAILED;
            if (!hjc.isContinueOnError()) {
                throw new HypervisorJobException(e);
            }
        }
        catch (StorageTaskUpdateException e) {
            // ERROR_STORAGE_SPLITCLONEVOLUMESTATUS_DETAIL
            message = stepLogger.getMessage(get(ERROR_STORAGE_SPLITCLONEVOLUMESTATUS_DETAIL, status), volumeName, e.getClass().getSimpleName()).error().toLog();
            message.toStatusSeeLogForDetails();
            // ERROR_STORAGE_SPLITCLONEVOLUMESTATUS
            message = stepLogger.getMessage(get(ERROR_STORAGE_SPLITCLONEVOLUMESTATUS, status), volumeName).error().exception(e).toLog();
            isPartial = true;
            percentComplete = PERCENT_FAILED;
            if (!hjc.isContinueOnError()) {
                throw new HypervisorJobException(e);
            }
        }
        return percentComplete;
    }
    /**
     * Find and return the snapshot that matches this split task. If not found, return null
     *
     * @param status
     * @return snapshot or null
     */
    private Snapshot getSnapshotForSplitTask(StorageSplitTask status) {
        // A task is matched to the snapshot whose mounted clone key equals the task's volume key;
        // snapshots with no mount are skipped.
        for (Snapshot snapshot : hjc.getSnapshots()) {
            Mounted mounted = snapshot.getMounted();
            if (mounted != null) {
                if (mounted.getVolumeCloneKey().equals(status.getVolumeKey())) {
                    return snapshot;
                }
            }
        }
        return null;
    }
    /**
     * @param snapshot
     * @return is this a vmotioned snapshot? (vmotion make permanent is set and snapshot is a datastore snapshot)
     */
    private boolean isVMotionedSnapshot(Snapshot snapshot) {
        // Both must hold: vMotion make-permanent enabled and the snapshot being a datastore
        // snapshot.
        return hjc.isVMotionMakePermanent() && snapshot.isDatastoreSnapshot(hjc);
    }
    /**
     * @return true if any snapshot is not vmotioned
     */
    private boolean isSpitNeeded() {
        // With an empty snapshot list, or when every snapshot is vMotioned, this returns false and
        // run exits before begin.
        for (Snapshot snapshot : hjc.getSnapshots()) {
            if (!isVMotionedSnapshot(snapshot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from run's finally block, so volumes recorded before an exception are still marked
     * permanent. Nothing happens when cataloging is off or no id was recorded.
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
            for (String catalogVolumePk : catalogVolumePks) {
                StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
                catalogVolume.setPrimaryKey(catalogVolumePk);
                rc.updateIsPermanent(catalogVolume, true);
            }
        }
        catch (Exception e) {
            // The error is only logged, so a catalog failure does not replace the step's own
            // result or exception.
            logger.error("Unable to mark split clone volumes as permanent in the catalog", e);
        }
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        // Counts volumes whose split reached 100 in the polling loop; it is passed to end and
        // exit.
        int volumes = 0;
        this.hjc = hjc;
        this.jc = jc;
        sc = StorageContext.get(jc);
        stepLogger = slf.createStepLogger(logger, getStepID());
        // Returns without begin, end or exit, so nothing is logged for this step.
        if (!isSpitNeeded()) {
            return;
        }
        try {
            stepLogger.begin();
            // status of all the splits
            List<StorageSplitTask> statusList = new ArrayList<>();
            // All splits are submitted in this pass before any status is polled.
            for (Snapshot snapshot : hjc.getSnapshots()) {
                if (isVMotionedSnapshot(snapshot)) {
                    // vmotioned snapshots need no split
                    continue;
                }
                Mounted mounted = snapshot.getMounted();
                StorageSplitTask status = splitClone(mounted);
                if (status != null) {
                    statusList.add(status);
                }
            }
            // Each pass resets progress to 100 and lowers it to the smallest in-progress value.
            // For example, tasks at 30 and 70 give 30; a later pass where both read 100 leaves 100
            // and ends the loop.
            int progress = 0;
            while (isStartedSplitclone && progress < PERCENT_COMPLETE) {
                stepLogger.setProgress(progress);
                // The sleep comes before each poll, so the first status read happens 5 seconds
                // after submission.
                Util.sleep(SPLITCLONE_STATUS_SLEEP * 1000);
                progress = PERCENT_COMPLETE;
                List<StorageSplitTask> inProgressList = new ArrayList<>();
                // progress is written to the log only when the timer has expired
                boolean toLog = timer == null || timer.isExpired();
                for (StorageSplitTask status : statusList) {
                    String volumeName = status.getVolumeName();
                    StepMessage smsg = stepLogger
                                    .getMessage(get(INFO_STORAGE_SPLIT_CLONE_STATUS, status), volumeName)
                                    .asStepName();
                    int splitProgress = getSplitCloneStatus(status);
                    if (splitProgress >= PERCENT_COMPLETE) {
                        // A finished task whose snapshot is not found is still counted but is
                        // neither recorded for the catalog nor marked split.
                        Snapshot snapshot = getSnapshotForSplitTask(status);
                        if (snapshot != null) {
                            catalogVolumePks.add(snapshot.getMounted().getVolumeCloneId());
                            snapshot.getMounted().setSplit(true);
                        }
                        volumes += 1;
                        // Finished and failed tasks are not copied to inProgressList, so they are
                        // never polled again; a -100 result also leaves progress untouched.
                        smsg.progressComplete().toStatus().toLog();
                    } else if (splitProgress <= PERCENT_FAILED) {
                        // the split status could not be read
                        smsg.progressFailed().error().toStatus().toLog();
                    } else {
                        inProgressList.add(status);
                        if (splitProgress < progress) {
                            progress = splitProgress;
                        }
                        smsg.progress(splitProgress).toStatus();
                        if (toLog) {
                            smsg.toLog();
                        }
                    }
                    // On cancel, tasks after this one in the current pass are not carried into
                    // inProgressList and are dropped from polling.
                    if (hjc.isCancelling()) {
                        break;
                    }
                }
                // Only tasks still between -100 and 100 are polled on the next pass.
                statusList = inProgressList;
                if (toLog) {
                    // The timer restarts only after a logging pass, so in-progress lines reach the
                    // log at most every five minutes while the status is still updated on each
                    // pass.
                    timer = new Timer(5 * 60 * 1000);
                }
            }
            // Thrown inside try, so end is skipped but the finally block still catalogs and calls
            // exit.
            if (isPartial) {
                throw new HypervisorJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
            }
            stepLogger.end(volumes);
        } finally {
            catalog();
            stepLogger.exit(volumes);
        }
    }
}
