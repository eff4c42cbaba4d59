/*
 * Tracks replication state per volume, keyed by volume pk, so a caller can register volumes,
 * receive started and completed callbacks, and poll whether every registered volume has started or
 * finished. A volume must be registered with addReplicationVolume before its callbacks arrive;
 * callbacks for a pk that was never registered are logged and ignored. When a replication
 * completes successfully and the destination info holds a snapshot for that pk, the registered
 * VolumeInfo is marked snapshotted and given the replication id and snapshot. Registration,
 * callbacks and polling all synchronize on the collector instance, so they never interleave. The
 * two list-based callbacks only log their volumes.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CommonStorageReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageReplicationProgressUpdate;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class StorageReplicationProgressCollector implements StorageReplicationProgressUpdate{

	@Autowired
	private EnumMessageSource messageSource;
	
	private static final Logger logger = LoggerFactory.getLogger(StorageReplicationProgressCollector.class.getSimpleName());

    /**
     * Keyed by volume pk; every callback and poll reads this map, so it is the single record of
     * progress.
     */
    private Map<String,ReplicationStatus> replicationStatuses = new HashMap<String, ReplicationStatus>();
    /**
     * The getter hands out this list itself, so callers share and may change it; nothing in this
     * class adds to it.
     */
    private List<StorageServer> replicationTargetSystems = new ArrayList<>();

    public synchronized void addReplicationVolume(SourceInfo sourceInfo, VolumeInfo volumeInfo)
    {
        ReplicationStatus replicationStatus =new ReplicationStatus(volumeInfo, sourceInfo);
        logger.info(LogUtil.getMessage(null, LogMessages.ADD_REPLICATION_VOLUME, sourceInfo.getVolumePk()));
        // Registering the same pk again replaces the earlier status, and the new status starts
        // with both flags false, so any earlier progress for that pk is lost.
        replicationStatuses.put(sourceInfo.getVolumePk(), replicationStatus);
    }

    public synchronized void replicationStarted(String volumePk, boolean success)
    {
    	logger.info(LogUtil.getMessage(null, LogMessages.REPLICATION_STARTED,  volumePk, success));
    	
        ReplicationStatus replicationStatus = replicationStatuses.get(volumePk);
        if(replicationStatus == null)
        {
        	logger.info(LogUtil.getMessage(null, LogMessages.VOLUME_FOUND_REPLICATION_STARTED_NOTIFICATION));
            return;
        }
        replicationStatus.setReplicationStarted(true);
        // A failed start is also marked completed, so isAllReplicationCompleted can become true
        // without a completion callback for that volume.
        if(!success)
            replicationStatus.setReplicationCompleted(true);
    }

    public synchronized void replicationCompleted(String volumePk, String replicationGroupId, String replicationId,
                                    boolean success, CommonStorageReplicationInfo destInfo) {

    	logger.info(LogUtil.getMessage(null, LogMessages.REPLICATION_COMPLETED, volumePk, success));
    	logger.info(LogUtil.getMessage(null, LogMessages.DESTINATION));
    	
        ReplicationStatus replicationStatus = replicationStatuses.get(volumePk);
        if(replicationStatus == null)
        {
        	logger.info(LogUtil.getMessage(null, LogMessages.VOLUME_FOUND_REPLICATION_COMPLETED_NOTIFICATION));
            return;
        }
        // Setting started here as well covers a completion that arrives without an earlier start
        // callback.
        replicationStatus.setReplicationStarted(true);
        replicationStatus.setReplicationCompleted(true);
        // On failure, or when no destination info is given, the volume counts as complete but its
        // VolumeInfo is left unchanged.
        if (!success) {
            return;
        }
        if (destInfo == null) {
            return;
        }
        StorageSnapshot storageSnapshot = destInfo.getSnapshot(volumePk);
        if (storageSnapshot == null) {
        	logger.error(LogUtil.getMessage(null, LogMessages.SNAPSHOT_COPIES_RETURNED_CALL_BACK));
            return;
        }

        // These setters act on the same VolumeInfo object passed to addReplicationVolume, so the
        // caller sees the snapshot through its own reference.
        replicationStatus.getVolumeInfo().setSnapshotted(true);
        replicationStatus.getVolumeInfo().setSnapshotReplicationId(replicationId);
        replicationStatus.getVolumeInfo().setStorageSnapshot(storageSnapshot);
    }

    /**
     * Returns true only when every status has started; an empty map gives true. Example: A started
     * and B not started gives false.
     */
    public synchronized boolean isAllReplicationStarted(){
        for (Map.Entry<String,ReplicationStatus> replicationStatusEntry : replicationStatuses.entrySet()) {
            ReplicationStatus replicationStatus = replicationStatusEntry.getValue();
            if(!replicationStatus.isReplicationStarted())
                return false;
        }
        return true;
    }

    /**
     * Same rule as isAllReplicationStarted applied to the completed flag; with no registered
     * volumes it returns true at once.
     */
    public synchronized boolean isAllReplicationCompleted(){
        for (Map.Entry<String,ReplicationStatus> replicationStatusEntry : replicationStatuses.entrySet()) {
            ReplicationStatus replicationStatus = replicationStatusEntry.getValue();
            if(!replicationStatus.isReplicationCompleted())
                return false;
        }
        return true;
    }

    public List<StorageServer> getReplicationTargetSystems() {
        return replicationTargetSystems;
    }

    public static class SourceInfo {
        private String sourceNodeId;
        private String sourceNodeName;
        private String volumeName;
        private String volumePk;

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
	 * Per-volume record pairing the two progress flags with the VolumeInfo that a successful
	 * completion fills in.
	 */
	public static class ReplicationStatus
	{
	    private boolean replicationStarted;
	    private boolean replicationCompleted;
	    private VolumeInfo volumeInfo;
        private SourceInfo sourceInfo;

	    public ReplicationStatus(VolumeInfo volumeInfo, SourceInfo sourceInfo)
        {
            this.volumeInfo = volumeInfo;
            this.sourceInfo = sourceInfo;
        }

	    public boolean isReplicationStarted() {
	        return replicationStarted;
	    }

	    public void setReplicationStarted(boolean replicationStarted) {
	        this.replicationStarted = replicationStarted;
	    }

	    public boolean isReplicationCompleted() {
	        return replicationCompleted;
	    }

	    public void setReplicationCompleted(boolean replicationCompleted) {
	        this.replicationCompleted = replicationCompleted;
	    }

	    public VolumeInfo getVolumeInfo() {
	        return volumeInfo;
	    }

	    public void setVolumeInfo(VolumeInfo volumeInfo) {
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
	 * Called once before the replication task starts.
	 * @param storageNodePk storage node key
     * @param replicationTaskId  Replication job id in the storage system.
	 * @param volumesInfo List of volumes
	 * @return valid to trigger replication task
	 */
	public synchronized boolean waitForReplicationStart(String storageNodePk, String replicationTaskId, List<VolInfo> volumesInfo) { 
    	// Logs the call and each volume pk, then always returns true; it neither blocks nor looks
    	// at the tracked statuses.
    	logger.info(LogUtil.getMessage(null, LogMessages.WAITFORREPLICATIONSTART));
    	for (VolInfo p : volumesInfo) {
    		logger.info(LogUtil.getMessage(null, LogMessages.WAITFORREPLICTIONSTART_VOL, p.getVolumePK()));
    	}
		return true;
	}

	/**
     * Notification that the replication task was started and is running.
     * @param storageNodePk storage node key
     * @param replicationTaskId  Replication job id in the storage system.
     * @param volumesInfo List of volumes
     */
	public synchronized void replicationStarted(String storageNodePk,
			String replicationTaskId, List<VolInfo> volumesInfo) {
    	// Only logs; unlike the volumePk overload it changes no ReplicationStatus.
    	logger.info(LogUtil.getMessage(null, LogMessages.REPLICATIONSTARTED));
    	for (VolInfo p : volumesInfo) {
            logger.info(LogUtil.getMessage(null, LogMessages.REPLICATIONSTARTED_VOL, p.getVolumePK()));
    	}
	}

}
