/*
 * Tracks storage replication progress for each volume and for each replication group, and holds a
 * replication start until its group is released. Volumes are registered with addReplicationVolume,
 * keyed by volume primary key. The started and completed callbacks set flags on each volume. A
 * successful completion also copies the destination snapshot details into that volume's
 * VolumeInfo. Group flags (waiting, ready, cancel) are shared: waitForReplicationStart polls them
 * every 200 ms while replicationCompleted and setCancelAllReplicationStart change them. A group id
 * only exists after addReplicationVolume has been called with it; unknown ids are logged and the
 * call is ignored or fails.
 */
package com.seldevel.ecx.serviceprovider.protection.application.replication;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.sql.PhysicalProtectionHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CommonStorageReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageReplicationProgressUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplicationProgressCollector implements StorageReplicationProgressUpdate {
	
	private final static Logger logger = LoggerFactory.getLogger(ReplicationProgressCollector.class.getSimpleName());
	
	/**
	 * Keyed by volume primary key; registering the same key again replaces the earlier status and
	 * its flags.
	 */
	private Map<String, ReplicationStatus> replicationStatuses 		= new HashMap<String, ReplicationProgressCollector.ReplicationStatus>();
	/**
	 * Distinct target servers; addToReplicationTargetSystems skips any server whose catalog
	 * primary key matches one already listed, ignoring case.
	 */
	private List<StorageServer> replicationTargetSystems 			= new ArrayList<StorageServer>();

	/**
	 * Volatile so a context set by setTaskContext is seen by a thread polling in
	 * waitForReplicationStart; while it is null no handler can be found and the wait returns true
	 * at once.
	 */
	private volatile TaskContext taskContext;

	/**
	 * Keyed by replication group id; an entry is created the first time addReplicationVolume sees
	 * that id.
	 */
	private Map<String, ReplicationGroupInfo> replicationGroupInfos		= new HashMap<String, ReplicationGroupInfo>();

	/**
	 * Returns true only when every registered group has entered waitForReplicationStart, and also
	 * returns true when no group is registered.
	 */
	public boolean isAllWaitingToStartReplication() {
		Iterator<Entry<String, ReplicationGroupInfo>> it = replicationGroupInfos.entrySet().iterator();
		
		while ( it.hasNext() ) {
			Map.Entry<String, ReplicationGroupInfo> statusEntry = it.next();
			ReplicationGroupInfo replicationsGroupInfo = statusEntry.getValue();
			
			if ( !replicationsGroupInfo.isWaitingToStartReplication() )
				return false;
		}
		
		return true;
	}
	
	/**
	 * Sets the cancel flag on every group, so a waitForReplicationStart loop still polling returns
	 * false on its next pass; a group already marked ready has left that loop and is unaffected.
	 */
	public void setCancelAllReplicationStart() {
		
		Iterator<Entry<String, ReplicationGroupInfo>> it = replicationGroupInfos.entrySet().iterator();
		
		while ( it.hasNext() ) {
			Map.Entry<String, ReplicationGroupInfo> statusEntry = it.next();
			ReplicationGroupInfo replicationsGroupInfo = statusEntry.getValue();
			 replicationsGroupInfo.setCancelReplicationStart(true);
		}
	}
	
	/**
	 * Returns the map itself, so changes made by the caller change the collector's state.
	 */
	public Map<String, ReplicationGroupInfo> getReplicationGroupInfos() {
		return replicationGroupInfos;
	}

	public void setTaskContext(TaskContext context) {
		taskContext = context;
	}
	
	/**
	 * A null groupId registers only the volume; an existing group entry is kept, so several
	 * volumes share one group.
	 */
	public synchronized void addReplicationVolume(SourceInfo sourceInfo, VolumeInfo volumeInfo, String groupId ) {
		ReplicationStatus replicationStatus = new ReplicationStatus(volumeInfo, sourceInfo);
		replicationStatuses.put(sourceInfo.getVolumePk(), replicationStatus);
		
		if ( groupId != null ) {
			ReplicationGroupInfo groupInfo = replicationGroupInfos.get(groupId);
			if ( groupInfo == null ) replicationGroupInfos.put(groupId, new ReplicationGroupInfo());
		}
	}

	/**
	 * Unknown volume keys are logged and ignored; a failed start also counts as completed.
	 */
	public synchronized void replicationStarted(String volumePk, boolean success) {
		logger.info("Replication started for volume:" + volumePk + ":" + success);
		
		ReplicationStatus replicationStatus = replicationStatuses.get(volumePk); 
		if ( replicationStatus == null ) {
			logger.info("Volume not found for replication started notification");
			return;
		}
		
		replicationStatus.setReplicationStarted(true);
		
		// If the replication failed for this volume, mark it completed so that
		// processing can move on to the next step.
		if ( !success )
			replicationStatus.setReplicationCompleted(true);
	}
	
	/**
	 * Group flags are updated before the volume lookup, so a waiting group is released even when
	 * the volume is unknown; setting ready ends any polling loop for that group.
	 */
	public synchronized void replicationCompleted(String volumePk, String replicationGroupId, String snapshotReplicationGroupId, boolean success, CommonStorageReplicationInfo destInfo) {
		logger.info("Replication completed for volume:" + volumePk + ":" + success + ":" + replicationGroupId);
		
		ReplicationGroupInfo replGroupInfo = replicationGroupInfos.get(replicationGroupId);
		if ( replGroupInfo == null ) {
			logger.error("Failed to get the replication group info for id:" + replicationGroupId);
		}
		else {
			replGroupInfo.setReadyToStartReplication(true);			
			if ( !success ) {
					// In this case, we want to cancel the replicationStart also. So set the cancel flag
				replGroupInfo.setCancelReplicationStart(true);
			}
		}
		
		ReplicationStatus replicationStatus = replicationStatuses.get(volumePk); 
		if ( replicationStatus == null ) {
			logger.info("Volume not found for replication completed notification");
			return;
		}
		
		// Also marks the volume started, so a completion with no earlier start notification still
		// counts in isAllReplicationStarted.
		replicationStatus.setReplicationStarted(true);
		replicationStatus.setReplicationCompleted(true);
		if ( !success ) return;
		
		// Snapshot details are recorded only for successful completions that carry destination
		// info; other completions stop here with only the flags set.
		if ( destInfo == null ) return;
		
		StorageSnapshot storageSnapshot = destInfo.getSnapshot(volumePk);
		if ( storageSnapshot == null ) {
			logger.error("No snapshot copies returned from call back");
			return;
		}

		// The node id recorded is the destination storage id, not the source node.
		replicationStatus.getVolumeInfo().setSnapshotted(true);
		replicationStatus.getVolumeInfo().setSnapshotReplicationId(snapshotReplicationGroupId);
		replicationStatus.getVolumeInfo().setNodeId(destInfo.getStorageId());
		replicationStatus.getVolumeInfo().setStorageSnapshot(storageSnapshot);
	}
	
	/**
	 * Returns true when no volume is registered.
	 */
	public synchronized boolean isAllReplicationStarted() {
		Iterator<Entry<String, ReplicationStatus>> it = replicationStatuses.entrySet().iterator(); 
		while ( it.hasNext() ) {
			Map.Entry<String, ReplicationStatus> replicationStatusEntry = it.next();
			ReplicationStatus replicationStatus = replicationStatusEntry.getValue();
			
			if ( !replicationStatus.isReplicationStarted() ) return false;
		}
		
		return true;
	}
	
	public synchronized boolean isAllReplicationCompleted() {
		Iterator<Entry<String, ReplicationStatus>> it = replicationStatuses.entrySet().iterator(); 
		while ( it.hasNext() ) {
			Map.Entry<String, ReplicationStatus> replicationStatusEntry = it.next();
			ReplicationStatus replicationStatus = replicationStatusEntry.getValue();
			
			if ( !replicationStatus.isReplicationCompleted() ) return false;
		}
		
		return true;
	}

	/**
	 * Linear scan comparing catalog primary keys case-insensitively, so "ABC" and "abc" count as
	 * the same server and the second is not added.
	 */
	private synchronized void addToReplicationTargetSystems(StorageServer targetSystem) {
		for (StorageServer system : replicationTargetSystems) {
			if ( system.getCatalogObject().getPrimaryKey().equalsIgnoreCase(targetSystem.getCatalogObject().getPrimaryKey()) ) return;
		}
		
		// Couldn't locate the storage system. So add it here.
		replicationTargetSystems.add(targetSystem);
	}
		
	/**
	 * Returns the list itself, not a copy.
	 */
	public List<StorageServer> getReplicationTargetSystems() {
		return replicationTargetSystems;
	}

	/**
	 * Describes a volume's source; its volumePk is the key used in replicationStatuses and by the
	 * callbacks.
	 */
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
	 * Pairs a volume's VolumeInfo and SourceInfo with two flags; a failed start sets both flags so
	 * completion checks do not wait for it.
	 */
	public static class ReplicationStatus {
		private boolean replicationStarted;
		private boolean replicationCompleted;
		private VolumeInfo volumeInfo;
		private SourceInfo sourceInfo;
		
		public ReplicationStatus(VolumeInfo volumeInfo, SourceInfo sourceInfo) {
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
	 * Marks the group as waiting, then returns true at once when the job session has no
	 * PhysicalProtectionHandler. Otherwise it polls every 200 ms until the group is ready. It
	 * returns false on job cancellation, on the group's cancel flag or on interrupt.
	 */
	public boolean waitForReplicationStart(String storageNodePK, String replicationGroupId , List<VolInfo> volumeInfo) {
		logger.info("Waiting for common storage replication to start:" + storageNodePK + ":" + replicationGroupId );
		ReplicationGroupInfo replicationGroup = replicationGroupInfos.get(replicationGroupId);
		if ( replicationGroup == null ) {
			logger.error("Failed to find a replication group for the group id:" + replicationGroupId);
			return false;
		}
		
		// Set before the handler check, so isAllWaitingToStartReplication counts this group
		// whichever way the method returns.
		replicationGroup.setWaitingToStartReplication(true);
		
		PhysicalProtectionHandler physicalProtectionHandler = null;
		Object objHandler =null;
		if (taskContext !=null ) {
			objHandler = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER");
		}
		if (objHandler != null && objHandler instanceof PhysicalProtectionHandler) {
			physicalProtectionHandler = (PhysicalProtectionHandler) objHandler;
		}
		if (physicalProtectionHandler == null) {
			logger.info("There are no physical protection handler. Global mirror(s) can be started now");
			return true;
		}
		
		// Poll until the group is ready, the job is cancelled or the start is cancelled
		while ( !replicationGroup.isReadyToStartReplication() ) {
			try {
				if(JobAndTaskContextUtils.isJobCancelRequested(taskContext))
				{
					LogUtil.jobLogWarn(logger, "Job cancelled. Cancelling global mirror");
					return false;
				}
				
				// The cancel flag is only consulted while the group is not yet ready.
				if ( !replicationGroup.isCancelReplicationStart() )
					Thread.sleep(200);
				else {
					logger.error("Instructed to cancel global mirror");
					return false;
				}
			}
			catch ( InterruptedException ex ) {
				// Restores the interrupt status so code further up the stack can still see the
				// interruption.
				Thread.currentThread().interrupt();
				logger.error("Interrupted while waiting to start global mirror");
				return false;
			}
		}
		
		logger.info("Global mirror(s) can be started now"); 
		return true;
	}
	
	/**
	 * Group-level notification: sets only the group's started flag and leaves per-volume statuses
	 * untouched.
	 */
	public void replicationStarted(String storageNodePk, String replicationGroupId, List<VolInfo> volumeInfo) {
		logger.info("Replication started...");
		ReplicationGroupInfo replicationGroup = replicationGroupInfos.get(replicationGroupId);
		if ( replicationGroup == null ) {
			logger.error("Failed to find a replication group for the group id:" + replicationGroupId);
			return;
		}
		
		replicationGroup.setReplicationStarted(true);
	}
	
	/**
	 * Volatile flags let a thread polling in waitForReplicationStart see values written by
	 * callback threads without locking.
	 */
	public static class ReplicationGroupInfo {
		private volatile boolean waitingToStartReplication;
		private volatile boolean readyToStartReplication;
		private volatile boolean replicationStarted;
		private volatile boolean cancelReplicationStart;
		
		public boolean isWaitingToStartReplication() {
			return waitingToStartReplication;
		}

		public void setWaitingToStartReplication(boolean wait) {
			waitingToStartReplication = wait;
		}

		public boolean isReadyToStartReplication() {
			return readyToStartReplication;
		}
		
		public void setReadyToStartReplication(boolean ready) {
			readyToStartReplication = ready;
		}

		public void setCancelReplicationStart(boolean cancel) {
			cancelReplicationStart = cancel;
		}
		
		public boolean isCancelReplicationStart() {
			return cancelReplicationStart;
		}

		public boolean isReplicationStarted() {
			return replicationStarted;
		}

		public void setReplicationStarted(boolean started) {
			replicationStarted = started;
		}
	}
}
