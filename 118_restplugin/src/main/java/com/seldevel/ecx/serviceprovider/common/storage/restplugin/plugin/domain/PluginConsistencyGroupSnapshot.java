/*
 * Carries a snapshot's name and creation time plus an optional nested replication status. Jackson
 * fills both through plain getters and setters. When the plugin sends no status block,
 * snapshotReplicationStatus stays null, so callers must check it before reading any progress.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTOBase;

/**
 * A snapshot of a consistency group as reported by the plugin, with the state of its replication
 * where the plugin was asked for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginConsistencyGroupSnapshot extends RestPluginDTOBase {
	private String name;
	/**
	 * A primitive long, so a missing creation time reads as 0 rather than null.
	 */
	private long creationTime;
	private PluginConsistencyGroupSnapshotWithRepStat snapshotReplicationStatus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public PluginConsistencyGroupSnapshotWithRepStat getSnapshotReplicationStatus() {
		return snapshotReplicationStatus;
	}

	public void setSnapshotReplicationStatus(PluginConsistencyGroupSnapshotWithRepStat snapshotReplicationStatus) {
		this.snapshotReplicationStatus = snapshotReplicationStatus;
	}

	/** Progress of the snapshot's replication; times in epoch milliseconds, sizes in bytes. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PluginConsistencyGroupSnapshotWithRepStat {
		/**
		 * All status fields are primitives, so a key missing from the plugin's answer reads as
		 * false or 0, the same as no progress.
		 */
		private boolean inProgress;
		/**
		 * Because the accessors are getIsCompleted and setIsCompleted, Jackson uses the JSON key
		 * isCompleted. Renaming the getter to isCompleted() would change the key to completed, and
		 * the plugin's value would then no longer be read into this field.
		 */
		private boolean isCompleted;
		private long startTime;
		private long completeTime;
		private int percentComplete;
		private long transferRate;
		private long transferred;
		private long totalSizeToBeSynchronized;
		private long estimatedSyncTime;

		/**
		 * The getter is isInProgress(), so the JSON key is inProgress.
		 */
		public boolean isInProgress() {
			return inProgress;
		}

		public void setInProgress(boolean inProgress) {
			this.inProgress = inProgress;
		}

		public boolean getIsCompleted() {
			return isCompleted;
		}

		public void setIsCompleted(boolean isCompleted) {
			this.isCompleted = isCompleted;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getCompleteTime() {
			return completeTime;
		}

		public void setCompleteTime(long completeTime) {
			this.completeTime = completeTime;
		}

		public int getPercentComplete() {
			return percentComplete;
		}

		public void setPercentComplete(int percentComplete) {
			this.percentComplete = percentComplete;
		}

		public long getTransferRate() {
			return transferRate;
		}

		public void setTransferRate(long transferRate) {
			this.transferRate = transferRate;
		}

		public long getTransferred() {
			return transferred;
		}

		public void setTransferred(long transferred) {
			this.transferred = transferred;
		}

		public long getTotalSizeToBeSynchronized() {
			return totalSizeToBeSynchronized;
		}

		public void setTotalSizeToBeSynchronized(long totalSizeToBeSynchronized) {
			this.totalSizeToBeSynchronized = totalSizeToBeSynchronized;
		}

		public long getEstimatedSyncTime() {
			return estimatedSyncTime;
		}

		public void setEstimatedSyncTime(long estimatedSyncTime) {
			this.estimatedSyncTime = estimatedSyncTime;
		}
	}
}
