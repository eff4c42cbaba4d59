/*
 * Tracks Global Mirror progress for a set of replication groups and turns the callbacks it
 * receives into per-volume state and per-group start gating. Callers first register each source
 * volume with addMirrorVolume, which creates the group's volume map and its ReplicationGroupInfo.
 * The consistency-group started and completed callbacks then set the per-volume flags, and the
 * completed callback also copies the reported destination volumes, flash copies and target system
 * into each volume's DatabaseInfo.VolumeInfo. When a physical protection handler is present,
 * waitForGlobalMirrorCGToStart blocks a caller until the group is ready or cancelled, or the job
 * is cancelled. isAllMirrorsStarted and isAllMirrorsCompleted let the owner poll overall progress.
 */
package com.seldevel.ecx.serviceprovider.protection.application.globalmirror;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorage;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.ibmsvc.IbmSvcStorageVolume;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.replication.ReplicationProgressCollector;
import com.seldevel.ecx.serviceprovider.protection.application.sql.PhysicalProtectionHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.GlobalMirrorCGDestinationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.GlobalMirrorDestinationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMGlobalMirrorProgressUpdate;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmGlobalMirrorProgressCollector implements IBMGlobalMirrorProgressUpdate {
    private static final Logger logger = LoggerFactory.getLogger(IbmGlobalMirrorProgressCollector.class);
    /**
     * Maps a group id to a map from source volume primary key to that volume's status.
     * globalMirrorCGCompleted looks statuses up by the primary key reported for each source
     * volume, so the key used at registration must equal it.
     */
    private Map<String,Map<String,GlobalMirrorStatus>> nodeAndVoumesStatuses = new HashMap<String,Map<String,GlobalMirrorStatus>>();
    /**
     * Destination systems reported by completed callbacks. addToMirrorTargetSystems keeps primary
     * keys in this list from repeating.
     */
    private List<IBMSVCSystemInfo> mirrorTargetSystems = new ArrayList<IBMSVCSystemInfo>();
    /**
     * Read by the wait loop, which may run on another thread than setTaskContext. It must be set
     * before waitForGlobalMirrorCGToStart reaches the job session lookup.
     */
    private volatile TaskContext taskContext;
    /**
     * Maps a group id to its shared waiting, ready, started and cancel flags. addMirrorVolume
     * creates an entry here alongside the group's volume map.
     */
    private Map<String, ReplicationProgressCollector.ReplicationGroupInfo> globalMirrorGroupInfos = new HashMap<String, ReplicationProgressCollector.ReplicationGroupInfo>();

    public void setTaskContext(TaskContext context) {
        this.taskContext = context;
    }

    /**
     * Returns the live map, not a copy, so callers see and change the same ReplicationGroupInfo
     * objects that the callbacks and the wait loop use.
     */
    public Map<String, ReplicationProgressCollector.ReplicationGroupInfo> getReplicationGroupInfos() {
        return globalMirrorGroupInfos;
    }

    /**
     * Registering the same volume primary key twice in a group replaces its earlier status and
     * resets its started and completed flags to false. An existing group's ReplicationGroupInfo is
     * kept, so adding volumes later does not clear the group's flags.
     */
    public synchronized void addMirrorVolume(SourceInfo sourceInfo, DatabaseInfo.VolumeInfo volumeInfo, String groupId) {
        Map<String,GlobalMirrorStatus> volumeStatuses = this.nodeAndVoumesStatuses.get(groupId);
        if (volumeStatuses == null) {
            volumeStatuses = new HashMap<String, GlobalMirrorStatus>();
            this.nodeAndVoumesStatuses.put(groupId, volumeStatuses);
        }
        GlobalMirrorStatus mirrorStatus = new GlobalMirrorStatus(volumeInfo, sourceInfo);
        volumeStatuses.put(sourceInfo.getVolumePk(), mirrorStatus);

        ReplicationProgressCollector.ReplicationGroupInfo groupInfo = globalMirrorGroupInfos.get(groupId);
        if (groupInfo == null) {
            groupInfo = new ReplicationProgressCollector.ReplicationGroupInfo();
            globalMirrorGroupInfos.put(groupId, groupInfo);
        }

    }

    /**
     * True only if every registered group has announced that it is waiting. With no groups
     * registered the loop does not run and the result is true.
     */
    public boolean isAllWaitingToStartGlobalMirror() {
        for (Map.Entry<String, ReplicationProgressCollector.ReplicationGroupInfo> statusEntry : globalMirrorGroupInfos.entrySet()) {
            ReplicationProgressCollector.ReplicationGroupInfo mirrorGroupInfo = statusEntry.getValue();
            if (!mirrorGroupInfo.isWaitingToStartReplication()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Sets the cancel flag on every group. A caller polling in waitForGlobalMirrorCGToStart for
     * one of these groups then returns false, either on its next 200 ms pass or once the ready
     * flag is set.
     */
    public void setCancelAllGlobalMirrorStart() {
        for (Map.Entry<String, ReplicationProgressCollector.ReplicationGroupInfo> statusEntry : globalMirrorGroupInfos.entrySet()) {
            ReplicationProgressCollector.ReplicationGroupInfo mirrorGroupInfo = statusEntry.getValue();
            mirrorGroupInfo.setCancelReplicationStart(true);
        }
    }

    /**
     * Per-volume notifications only log. In this class, progress flags change only through the
     * consistency-group callbacks.
     */
    public void globalMirrorStarted(String volumePk, boolean success) {
        logger.info("Global mirror started for volume:"+volumePk+":"+success);
    }

    public void globalMirrorCompleted(String volumePk, boolean success, GlobalMirrorDestinationInfo destInfo) {
        logger.info("Global mirror completed for volume:" + volumePk + ":" + success);
    }

    /**
     * Marks the group and every registered volume in it as started. If the group info is missing,
     * the volume flags are still updated, but a missing volume map ends the call after logging.
     * Example: group g1 with volumes v1 and v2, called with success false, leaves both volumes
     * started and completed, so isAllMirrorsCompleted can become true without a completed
     * callback.
     */
    public void globalMirrorCGStarted(String srcNnodePk, String replicationGroupId, boolean success) {
        logger.info("Global mirror started for consistency group:"+srcNnodePk+":"+success+":"+replicationGroupId);
        ReplicationProgressCollector.ReplicationGroupInfo gmGroupInfo  = globalMirrorGroupInfos.get(replicationGroupId);
        if ( gmGroupInfo == null ) {
            logger.error ("Failed to find the gm group for group id:"+replicationGroupId);
        }
        else {
            gmGroupInfo.setReplicationStarted(true);
        }
        Map<String,GlobalMirrorStatus> volumeStatuses = this.nodeAndVoumesStatuses.get(replicationGroupId);
        if (volumeStatuses == null) {
            logger.error("Node not found for mirror started notification");
            return;
        }
        for (Map.Entry<String, GlobalMirrorStatus> entry : volumeStatuses.entrySet()) {
            GlobalMirrorStatus mirrorStatus = entry.getValue();
            mirrorStatus.setMirrorStarted(true);
            if (!success) mirrorStatus.setMirrorCompleted(true); //don't expect for mirror completed notification
        }
    }

    /**
     * Marks the group ready to start, and on failure also cancelled. A caller waiting in
     * waitForGlobalMirrorCGToStart then returns false on failure or true on success. Every volume
     * in the group is then marked started and completed, even on failure, before the destination
     * details are applied.
     */
    public void globalMirrorCGCompleted(String srcNodePk, String replicationGroupId, boolean success, GlobalMirrorCGDestinationInfo destInfo) {
        logger.info("Global mirror completed for consistency group:"+srcNodePk+":"+success+":"+replicationGroupId);
        ReplicationProgressCollector.ReplicationGroupInfo gmGroupInfo  = globalMirrorGroupInfos.get(replicationGroupId);
        if ( gmGroupInfo == null ) {
            logger.error("Failed to find a gm group info for:"+replicationGroupId);
        }
        else {
            if (!success) gmGroupInfo.setCancelReplicationStart(true);
            gmGroupInfo.setReadyToStartReplication(true);
        }
        Map<String,GlobalMirrorStatus> volumeStatuses = this.nodeAndVoumesStatuses.get(replicationGroupId);
        if (volumeStatuses == null) {
            logger.error("Node not found for mirror completed notification");
            return;
        }
        for (Map.Entry<String, GlobalMirrorStatus> entry : volumeStatuses.entrySet()) {
            GlobalMirrorStatus mirrorStatus = entry.getValue();
            mirrorStatus.setMirrorStarted(true);
            mirrorStatus.setMirrorCompleted(true);
        }
        // Without destination data the flags set above stay set, but no volume gets snapshot or
        // mirror details and the target system is not recorded.
        if (destInfo == null || destInfo.getDestFlashCopies() == null) {
            logger.error("Destination info is not reported for mirror completed notification");
            return;
        }
        java.util.List<GlobalMirrorCGDestinationInfo.MirrorInfo> copies = destInfo.getDestFlashCopies();
        for (GlobalMirrorCGDestinationInfo.MirrorInfo copy : copies) {
            IBMSVCVolume sourceVolume = copy.getSrcVolume();
            IBMSVCFlashCopy destFlashCopy = copy.getDstFlashCopy();
            if (sourceVolume == null) {
                logger.error("No source volume information is returned from gm completed call back");
                continue;
            }
            // Matches the reported source volume to the status registered under the same primary
            // key in addMirrorVolume.
            GlobalMirrorStatus mirrorStatus = volumeStatuses.get(sourceVolume.getPrimaryKey());
            // A missing flash copy adds a failure message to the volume and skips it. The volume
            // stays unsnapshotted but still counts as completed.
            if (destFlashCopy == null) {
                logger.error("No flash copies returned from gm completed call back");
                mirrorStatus.getVolumeInfo().appendToLastErrorMessage("Global mirror failed");
                continue;
            }
            // When the callback left the flash copy's primary volume details empty, fills them
            // from the SourceInfo given at registration. Details that are already present are
            // kept.
            if (destFlashCopy.getProtectionInfo().getPrimaryVolumeInfo() == null) {
                ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
                volumeInfo.setNodeName(mirrorStatus.getSourceInfo().getSourceNodeName());
                volumeInfo.setProviderNodeId(mirrorStatus.getSourceInfo().getSourceNodeId());
                volumeInfo.setName(mirrorStatus.getSourceInfo().getVolumeName());
                volumeInfo.setPrimaryKey(mirrorStatus.getSourceInfo().getVolumePk());
                destFlashCopy.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
            }

            // The source and destination storage volumes share one server built around this
            // storage. The snapshot ties the source storage volume to the destination flash copy.
            IbmSvcStorage storage = new IbmSvcStorage(null,null,"","","", null,null,null,null,null,null,null);
            IbmSvcStorageServer server = new IbmSvcStorageServer(storage);
            IbmSvcStorageVolume storageVolume = new IbmSvcStorageVolume(server, sourceVolume);
            IbmSvcStorageVolume dstStorageVolume = new IbmSvcStorageVolume(server, copy.getDstVolume());
            IbmSvcStorageSnapshot storageSnapshot = new IbmSvcStorageSnapshot(storageVolume, destFlashCopy, sourceVolume, null);
            // Marks the volume snapshotted and points it at the destination system's node id, the
            // mirror volume and the snapshot.
            mirrorStatus.getVolumeInfo().setSnapshotted(true);
            mirrorStatus.getVolumeInfo().setNodeId(destInfo.getDestSystemInfo().getProviderNodeId());
            mirrorStatus.getVolumeInfo().setMirrorVolume(dstStorageVolume);
            mirrorStatus.getVolumeInfo().setStorageSnapshot(storageSnapshot);

            //setup the target server information
            IbmSvcStorage targetStorage = new IbmSvcStorage(null,null,
                    destInfo.getDestSystemInfo().getProviderNodeId(),
                    destInfo.getDestSystemInfo().getName(),
                    destInfo.getDestSystemInfo().getSiteId(),
                    destInfo.getDestSystemInfo().getHost(),
                    destInfo.getDestSystemInfo().getComment(),
                    null,null,null,null,
                    destInfo.getDestSystemInfo().getProviderNodeId()
            );

            // The target server wraps a storage built from the destination system's node id, name,
            // site id, host and comment, with the node id passed again as the last argument.
            IbmSvcStorageServer targetServer = new IbmSvcStorageServer(targetStorage);
            mirrorStatus.getVolumeInfo().setMirrorVolumeServer(targetServer);
            mirrorStatus.getVolumeInfo().setIbmSvcMirrorVolume(copy.getDstVolume());
        } //end for loop

        // Recorded once per callback, after the loop, so the system is listed even if every copy
        // was skipped.
        IBMSVCSystemInfo svcSystemInfo = destInfo.getDestSystemInfo();
        if ( svcSystemInfo != null )
        {
            addToMirrorTargetSystems(svcSystemInfo);
        }
    }
    /**
     * Primary keys compare case-insensitively, so systems keyed ABC and abc count as one and only
     * the first one reported is kept. The linear scan grows with the number of distinct targets.
     */
    private synchronized void addToMirrorTargetSystems(IBMSVCSystemInfo targetSystem ) {
        for (IBMSVCSystemInfo system : mirrorTargetSystems) {
            if (system.getPrimaryKey().equalsIgnoreCase(targetSystem.getPrimaryKey())) {
                return; //found the exiting system information.
            }
        }
        mirrorTargetSystems.add(targetSystem);
    }

    /**
     * Checks every volume in every group, so one registered volume without a started callback
     * keeps this false. With nothing registered it returns true. It locks the collector, the same
     * lock addMirrorVolume takes.
     */
    public synchronized boolean isAllMirrorsStarted() {
        for (Map.Entry<String,Map<String,GlobalMirrorStatus>> nodeAndVolumesEntry : this.nodeAndVoumesStatuses.entrySet()) {
            Map<String, GlobalMirrorStatus> volumeStatuses = nodeAndVolumesEntry.getValue();
            for (Map.Entry<String,GlobalMirrorStatus> volumesEntry : volumeStatuses.entrySet()) {
                GlobalMirrorStatus mirrorStatus = volumesEntry.getValue();
                if (!mirrorStatus.isMirrorStarted()) return false;
            }
        }
        return true;
    }

    /**
     * Walks the groups the same way as isAllMirrorsStarted, but checks the completed flag. A
     * failed started callback also sets this flag, so failed groups do not hold the result back.
     */
    public synchronized boolean isAllMirrorsCompleted() {
        for (Map.Entry<String,Map<String,GlobalMirrorStatus>> nodeAndVolumesEntry : this.nodeAndVoumesStatuses.entrySet()) {
            Map<String, GlobalMirrorStatus> volumeStatuses = nodeAndVolumesEntry.getValue();
            for (Map.Entry<String,GlobalMirrorStatus> volumesEntry : volumeStatuses.entrySet()) {
                GlobalMirrorStatus mirrorStatus = volumesEntry.getValue();
                if (!mirrorStatus.isMirrorCompleted()) return false;
            }
        }
        return true;
    }

    /**
     * Returns the live list that addToMirrorTargetSystems appends to.
     */
    public  List<IBMSVCSystemInfo> getMirrorTargetSystems () {
        return mirrorTargetSystems;
    }

    /**
     * Source-side identity of one registered volume. volumePk keys its status within a group, and
     * the node and name fields fill the flash copy's primary volume details on completion.
     */
    public static class SourceInfo {
        private String sourceNodePk;
        private String sourceNodeId;
        private String sourceNodeName;
        private String volumePk;
        private String volumeName;

        public String getSourceNodePk() {
            return sourceNodePk;
        }

        public void setSourceNodePk(String sourceNodePk) {
            this.sourceNodePk = sourceNodePk;
        }

        public String getSourceNodeId() {
            return sourceNodeId;
        }

        public void setSourceNodeId(String sourceNodeId) {
            this.sourceNodeId = sourceNodeId;
        }

        public String getSourceNodeName() {
            return sourceNodeName;
        }

        public void setSourceNodeName(String sourceNodeName) {
            this.sourceNodeName = sourceNodeName;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public String getVolumePk() {
            return volumePk;
        }

        public void setVolumePk(String volumePk) {
            this.volumePk = volumePk;
        }


    }

    /**
     * Maintains the GM status.
     */
    public static class GlobalMirrorStatus {
        /**
         * Both flags start false, and the callbacks in this class only ever set them to true.
         */
        private boolean mirrorStarted;
        private boolean mirrorCompleted;
        private DatabaseInfo.VolumeInfo volumeInfo;
        private SourceInfo sourceInfo;

        public GlobalMirrorStatus(DatabaseInfo.VolumeInfo volumeInfo, SourceInfo sourceInfo) {
            this.volumeInfo =volumeInfo;
            this.sourceInfo = sourceInfo;
        }

        public boolean isMirrorStarted() {
            return mirrorStarted;
        }

        public void setMirrorStarted(boolean mirrorStarted) {
            this.mirrorStarted = mirrorStarted;
        }

        public boolean isMirrorCompleted() {
            return mirrorCompleted;
        }

        public void setMirrorCompleted(boolean mirrorCompleted) {
            this.mirrorCompleted = mirrorCompleted;
        }

        public DatabaseInfo.VolumeInfo getVolumeInfo() {
            return volumeInfo;
        }

        public void setVolumeInfo(DatabaseInfo.VolumeInfo volumeInfo) {
            this.volumeInfo = volumeInfo;
        }

        public SourceInfo getSourceInfo() {
            return sourceInfo;
        }

        public void setSourceInfo(SourceInfo sourceInfo) {
            this.sourceInfo = sourceInfo;
        }
    }

    /**
     * Returns false at once when preparation failed or the group is unknown. Otherwise it marks
     * the group waiting, which isAllWaitingToStartGlobalMirror reports. With no
     * PhysicalProtectionHandler in the job session context the mirror may start immediately.
     * Otherwise the caller blocks until the ready flag is set, as globalMirrorCGCompleted does,
     * and then returns true unless the group was cancelled. setTaskContext must have been called
     * first.
     */
    public boolean waitForGlobalMirrorCGToStart(String srcNnodePk, String replicationGroupId, boolean success) {
        logger.info("Waiting for global mirror to start:"+srcNnodePk+":"+replicationGroupId+":"+success);
        if (!success) {
            logger.error("Global mirror preparation failed. No starting database snapshots");
            return false;
        }
        ReplicationProgressCollector.ReplicationGroupInfo gmGroupInfo  = globalMirrorGroupInfos.get(replicationGroupId);
        if ( gmGroupInfo == null ) {
            logger.error("Failed to find a replication group for id "+replicationGroupId);
            return false;
        }
        gmGroupInfo.setWaitingToStartReplication(true);

        PhysicalProtectionHandler physicalProtectionHandler = null;
        // The handler is looked up under this property key in the job session context. Any other
        // type stored there is treated as absent.
        Object objHandler = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER");
        if (objHandler != null && objHandler instanceof PhysicalProtectionHandler) {
            physicalProtectionHandler = (PhysicalProtectionHandler) objHandler;
        }
        if ( physicalProtectionHandler == null ) {
            logger.info ("There are no physical protection handler. Global mirror(s) can be started now");
            return true;
        }
        // Polls every 200 ms. Job cancellation is checked only while the group is not yet ready;
        // the group cancel flag is checked again once it is ready. An interrupt ends the wait.
        while (!gmGroupInfo.isReadyToStartReplication()) {
            try {
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                    LogUtil.jobLogWarn(logger, "Job cancelled. Cancelling global mirror");
                    return false;
                }

                if (gmGroupInfo.isCancelReplicationStart()) {
                    logger.error("Instructed to cancel global mirror");
                    return false;
                }

                Thread.sleep(200);
            } catch (InterruptedException ie) {
                // Restores the interrupt status so the caller's thread can still see it after the
                // wait gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Covers a cancel that is set together with ready, as a failed completed callback does:
        // the loop exits on ready before its own cancel check runs.
        if (gmGroupInfo.isCancelReplicationStart()) {
            logger.error("Instructed to cancel global mirror");
            return false;
        }
        logger.info ("Global mirror(s) can be started now");
        return true;
    }
}
