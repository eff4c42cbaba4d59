/*
 * Models one start of an IBM SVC FlashCopy consistency group as a snapshot and expands it into
 * per-volume snapshots. getVolumeSnapshots reads the group's FlashCopy mappings from the provider.
 * In the incremental case it may first call checkIncFcCgSyncCompleted, which polls until the
 * group's copies finish. Each incremental mapping then gets a new thin volume from createVolume
 * and a new mapping copying the existing target into it; every other mapping is wrapped as it is.
 * The parent consistencyGroup supplies the identity, the group's primary key and the catalog
 * context.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.util.IbmSvcStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmSvcStorageConsistencyGroupSnapshot extends IbmSvcStorageObject implements StorageConsistencyGroupSnapshot {
    /**
     * Parent group; its key, id, name and start time form this snapshot's identity, and its
     * FlashCopy group key drives every provider lookup here.
     */
    private IbmSvcStorageConsistencyGroup consistencyGroup;
    private static final Logger logger = LoggerFactory
            .getLogger(IbmSvcStorageConsistencyGroupSnapshot.class.getSimpleName());

    private IbmSvcStorageSnapshot incSnpashot;

    public IbmSvcStorageConsistencyGroupSnapshot(IbmSvcStorageConsistencyGroup group) {
        // With group key "K", id "7" and start time "T", the key is "K:T" and the id "7:T", so
        // each start of the same group gets its own identity.
        super(group.getKey() + ":" + group.getStartTime(), group.getId() + ":" + group.getStartTime(), group.getName());
        consistencyGroup = group;
    }

    @Override
    public PluginStorageCatalogConsistencyGroupSnapshot getCatalogObject() {
        // Catalog entry is built from this snapshot plus its storage, server and parent group.
        return StorageCatalogUtil.getConsistencyGroupSnapshotCatalogObject(this, null,
                getStorage(), getServer(), consistencyGroup);
    }

    @Override
    public List<StorageSnapshot> getVolumeSnapshots(final StorageParams storageParams)
            throws StorageConnectionException, StorageSnaspshotGetException {

        IbmSvcStorageUtils.debugLog(logger, "getVolumeSnapshots: " + consistencyGroup.getConsistencyGroup().getPrimaryKey());

        boolean isIncrementalSnapshot = false;
        List<String> flashCopyNames = null;
        StoragePool storagePool = null;
        String mDiskgrp = null;
        List<StorageSnapshot> storageSnapshotList = new ArrayList<>();
        if (storageParams != null && storageParams.isIncrementalSnapshot()) {
            flashCopyNames = storageParams.getIncTagetFlashcopyNames();
            storagePool = storageParams.getTargetStoragePool();
            mDiskgrp = (storagePool != null) ? storagePool.getId() : null;
            isIncrementalSnapshot = storageParams.isIncrementalSnapshot();
        }
        logger.info("isIncrementalSnapshot: " + isIncrementalSnapshot);
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider provider = storage.getProvider();
        // Index into flashCopyNames; it advances only after an incremental snapshot is added, so
        // names are consumed in the order of successfully handled incremental mappings.
        int index = 0;
        try {
            IBMSVCFCConsistGroup grp = provider.getFCConsistGroup(client,
                    consistencyGroup.getConsistencyGroup().getPrimaryKey(), null);
            // Config default for skipping the wait; a preference value, when present, overrides
            // it.
            boolean skipWait = IbmSvcStorageUtils.getSkipConsistentGroupStartWait();
            Boolean skipStartWait = (Boolean)PreferenceUtil.getValue("pref.protection.ibmsvc.consistencyGroup.skipStartWait");
            if (skipStartWait != null) {
                skipWait = skipStartWait;
            }
            // Waits only for incremental requests, so the earlier copy into the incremental
            // targets has finished before new copies are taken from them.
            if (grp != null && isIncrementalSnapshot && !skipWait) {
                checkIncFcCgSyncCompleted(grp);
            }
            if (grp != null) {
                for (final IBMSVCFlashCopy fc : grp.getFlashCopies()) {
                    final StorageVolume volume = server.getVolume(fc.getSourceVolumeId());
                    final IBMSVCVolume vol = provider.getVolume(client, fc.getSourceVolumeId());
                    // Mapping's incremental flag is compared case-insensitively to "on", and the
                    // request must also be incremental.
                    if (fc.getIncremental().equalsIgnoreCase("on") && isIncrementalSnapshot) {
                        String flashcopyId = null;
                        IBMSVCFlashCopy flashcopyOnIncFc = null;
                        IBMSVCVolume dstVolume = provider.getVolume(client, fc.getTargetVolumeId());
                        // Once mDiskgrp is set here from the first target, later mappings reuse
                        // that same pool rather than their own target's pool.
                        mDiskgrp = (mDiskgrp != null) ? mDiskgrp : dstVolume.getMdiskGrpId();
                        IBMSVCVolume newDstVolume = createVolume(provider, client, dstVolume, flashCopyNames.get(index),
                                mDiskgrp, false);
                        IBMSVCFlashCopyCreateParam param = new IBMSVCFlashCopyCreateParam();
                        // Clean rate comes from config unless the preference is set; a preference
                        // of 50 becomes the string "50". Copy rate below follows the same rule.
                        String flashCopyCleanRate = IbmSvcStorageUtils.getCleanRateFromConfig();
                        Integer cleanRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.cleanRate");
                        if (cleanRate != null) {
                            flashCopyCleanRate = String.valueOf(cleanRate);
                        }
                        param.setCleanrate(flashCopyCleanRate);
                        String flashCopyCopyRate = IbmSvcStorageUtils.getCopyRateFromConfig();
                        Integer copyRate = (Integer)PreferenceUtil.getValue("pref.protection.ibmsvc.flashCopy.copyRate");
                        if (copyRate != null) {
                            flashCopyCopyRate = String.valueOf(copyRate);
                        }
                        param.setCopyrate(flashCopyCopyRate);
                        param.setTargetVolumeId(newDstVolume.getPrimaryKey());
                        param.setName(newDstVolume.getName());
                        if (storageParams != null) {
                            final SafeguardParams safeguardParams = storageParams.getSafeguardParams();
                            // Retention days are passed as a start parameter only when safeguard
                            // params carry them.
                            if (safeguardParams != null && safeguardParams.getRetentiondays() != null) {
                                final IBMSVCFlashCopyStartParam flashCopyStartParam = new IBMSVCFlashCopyStartParam();
                                flashCopyStartParam.setRetentiondays(safeguardParams.getRetentiondays());
                                param.setStartParam(flashCopyStartParam);
                            }
                        }
                        // If creation throws before an id exists, the mapping is skipped and no
                        // snapshot is added. If the id exists but the read fails, the read is
                        // retried once, and a second failure propagates.
                        try {
                            flashcopyId = provider.createFlashCopy(client, dstVolume.getPrimaryKey(), param);
                            flashcopyOnIncFc = provider.getFlashCopy(client, null, flashcopyId, IBMSVCProvider.LogLevel.INFO);
                        } catch (Exception e) {
                            if (flashcopyId == null) {
                                logger.info("Problem while getting flashcopy :::" + e.getLocalizedMessage());
                                continue;
                            } else {
                                flashcopyOnIncFc = provider.getFlashCopy(client, null, flashcopyId, IBMSVCProvider.LogLevel.INFO);
                            }
                        }
                        // Source fields are reset to the original production volume so the
                        // snapshot reports that volume instead of the intermediate target it
                        // actually copies from.
                        flashcopyOnIncFc.setSourceVolumeId(fc.getSourceVolumeId());
                        flashcopyOnIncFc.setSourceVolumeName(fc.getSourceVolumeName());
                        IbmSvcStorageSnapshot incsnapshot = new IbmSvcStorageSnapshot((IbmSvcStorageVolume) volume, fc, vol, null);
                        // Carries the original incremental mapping alongside the new one in the
                        // returned snapshot.
                        IbmSvcIncrementalSnapshotParams incStorageParams = new IbmSvcIncrementalSnapshotParams();
                        incStorageParams.setIncSnapshot(fc);
                        incStorageParams.setIncremental(isIncrementalSnapshot);
                        storageSnapshotList.add(new IbmSvcStorageSnapshot((IbmSvcStorageVolume) volume,
                                flashcopyOnIncFc, newDstVolume, incStorageParams));
                        index++;
                    } else {
                        storageSnapshotList.add(new IbmSvcStorageSnapshot((IbmSvcStorageVolume) volume, fc, vol, null));
                    }

                }
            }
            return storageSnapshotList;
        } catch (StorageException e) {
            throw new StorageSnaspshotGetException(storage, server, e.getMessage(), e.getCause());
        } catch (XSBException e) {
            throw new StorageSnaspshotGetException(storage, server, e.getMessage(), e);
        }
    }

    /**
     * Creates a thin, auto-expanding volume (rsize 0%) in the source's IO group and node, sized in
     * bytes to the source capacity, in the given pool. It then re-reads it by the returned id.
     */
    private IBMSVCVolume createVolume(IBMSVCProvider ibmSvcProv, IBMSVCClient client, IBMSVCVolume source,
            String flashCopyName, String mDiskgrp, boolean isReplicationVol) {
        IBMSVCVolumeCreateParam volumeCreateParam = new IBMSVCVolumeCreateParam();
        volumeCreateParam.setAutoexpand(Boolean.TRUE);
        volumeCreateParam.setIogrp(source.getIoGroupName());
        volumeCreateParam.setNode(ibmSvcProv.getVolumeNodeId(client, source));
        volumeCreateParam.setMdiskgrp(mDiskgrp);
        volumeCreateParam.setName(flashCopyName);
        volumeCreateParam.setRsize("0%");
        volumeCreateParam.setSize(source.getCapacity());
        volumeCreateParam.setUnit("b");
        String newVolumeId = ibmSvcProv.createVolume(client, volumeCreateParam,isReplicationVol);
        return ibmSvcProv.getVolumeWithIbmId(client, newVolumeId);
    }

    @Override
    public void destroy() throws StorageConnectionException, StorageSnapshotDestroyException {
        // Deletion is not supported: every call throws.
        throw new StorageSnapshotDestroyException(getStorage(), getServer(), "Not implemented", null);
    }

    @Override
    IbmSvcStorageObject getParent() {
        return consistencyGroup;
    }

    /**
     * Blocks until the group's FlashCopy copies finish, the group reports copied or idle, or
     * progress stalls. Any failure, including interruption, surfaces as
     * StorageSnaspshotCreateException.
     */
    private void checkIncFcCgSyncCompleted(IBMSVCFCConsistGroup ibmCg)
            throws StorageConnectionException, StorageSnaspshotCreateException {
        IbmSvcStorage storage = getStorage();
        IbmSvcStorageServer server = getServer();
        IBMSVCClient client = storage.getClient();
        IBMSVCProvider ibmProv = storage.getProvider();
        String sourceNodeName = server.getName();
        IBMSVCFCConsistGroup grp = ibmCg;
        IBMSVCFlashCopy fcopies[] = null;

        // Re-reads the group when the passed object carries no mappings.
        if( grp.getFlashCopies() == null || grp.getFlashCopies().length == 0 ) {
            grp = ibmProv.getFCConsistGroup(client, grp.getPrimaryKey(), null);
        }
        fcopies = grp.getFlashCopies();
 
        // Waiting happens only if at least one mapping has a copy rate above zero; if all are zero
        // the method returns at once.
        boolean fcMappingsHaveZeroCopyRate = true;
        for(final IBMSVCFlashCopy fcopy : fcopies ){   
            if( fcopy.getCopyRate().intValue() > 0 ){
                logger.info("copy rate for fc mapping: " + fcopy.getFcmId() + " set to: " + fcopy.getCopyRate());
                fcMappingsHaveZeroCopyRate = false;
                break;
            }
        }

        if( fcMappingsHaveZeroCopyRate == false ) {
            // If at least one fc mappings has a copy rate > 0, we will wait synchrnously
            LogUtil.jobLog(logger, "Waiting Flashcopy consistency group " + ibmCg.getName() + " synchornous complete");

            try {
                int lastSize = 0;
                int lastProgress = 0;
                long lastActiveTime = System.currentTimeMillis();

                // Polls every 20 seconds with no overall limit; the exits are the status, empty
                // start time, all-complete and stall checks below.
                while (true) {
                    // Wait 20 seconds in any case
                    try {
                        Thread.sleep(20000); // in milliseconds
                    } catch (InterruptedException e) {
                        logger.info("sleep interrupted exception");
                        Thread.currentThread().interrupt();
                        // Restores the interrupt flag before rethrowing; the outer catch converts
                        // the exception.
                        throw e;
                    }
                    // get consistency group and its flashcopy objects
                    grp = ibmProv.getFCConsistGroup(client, ibmCg.getPrimaryKey(), null);
                    fcopies = grp.getFlashCopies();

                    // Mappings at 100 drop out of the count; for progress 100, 40 and 100, size
                    // ends at 1 and total_progress at 240.
                    int size = fcopies.length;
                    int total_progress = 0;
                    // Count the flashcopies that have not reached 100 percent yet
                    for (final IBMSVCFlashCopy fcopy : fcopies) {
                        Integer progress = fcopy.getProgress();
                        if (progress == 100)
                            size--;
                        total_progress += progress;
                    }
                    // A status containing "copied" or "idle" ends the wait before the other
                    // checks.
                    if (grp.getStatus().contains("copied") || grp.getStatus().contains("idle")) {
                        break;
                    }
                    // An empty start time means the group is no longer started, so waiting stops
                    // with an error.
                    String startTime = grp.getStartTime();
                    if( startTime == null || startTime.isEmpty() ) {
                        // consistency group was stopped abnormally
                        throw new XSBException("Consistency group was stopped abnormally");        
                    }
                    if (size == 0) {
                        // no more flashcopies in progress
                        break;
                    }
                    long currentTime = System.currentTimeMillis();
                    // A stall means both the pending count and the summed progress are unchanged.
                    // After more than 900000 ms (15 minutes) without change, the group is
                    // force-stopped and an error is thrown. Any change resets the timer, which
                    // first starts at method entry.
                    if (size == lastSize && total_progress == lastProgress) {
                        // no progress for more than 15 minutes
                        if ( (currentTime - lastActiveTime) > 900000L)  {
                            String message = "Consistency group progress hangs for a long time";
                            LogUtil.jobLogError(logger, message);
                            IBMSVCFCConsistGroupStopParam param = new IBMSVCFCConsistGroupStopParam();
                            param.setForce(true);
                            try {
                                // Stop failure is only logged, so the stall error below is still
                                // thrown.
                                ibmProv.stopFCConsistGroup(client, ibmCg.getPrimaryKey(), param, IBMSVCProvider.LogLevel.INFO);
                            } catch (Exception e) {
                                logger.info("Could not stop consistency group.", e);
                            }
                            throw new XSBException(message);                   
                        }
                    } else {
                        lastSize = size;
                        lastProgress = total_progress;
                        lastActiveTime = currentTime;
                    }  
                }
            } catch (Exception e) {
                logger.error("Failed to start the consistency group" + grp.getName() + " node " + sourceNodeName + ", reason " + e.getMessage());
                throw new StorageSnaspshotCreateException(storage, server, sourceNodeName, e);
            }
        }
        // Logged both after a completed wait and when no wait was needed.
        logger.info("Started consistency group " + grp.getName() + " node " + sourceNodeName);
    }

    public IbmSvcStorageSnapshot getIncSnpashot() {
        return incSnpashot;
    }
}
