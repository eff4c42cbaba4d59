package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.List;

/**
 * Told of the progress of the storage replications of a job (kept in the job session): when a
 * replication task may start, has started, and has completed for each source volume.
 */
public interface StorageReplicationProgressUpdate {

	void replicationStarted(String volumePk, boolean success);

	void replicationCompleted(String volumePk, String replicationGroupId, String replicationId, boolean success,
			CommonStorageReplicationInfo destInfo);

	/** Waits until the replication task of the volumes may be started; false when it must not be. */
	boolean waitForReplicationStart(String storageNodePk, String replicationTaskId, List<VolInfo> volumesInfo);

	void replicationStarted(String storageNodePk, String replicationTaskId, List<VolInfo> volumesInfo);

	/** A source volume of a replication task and whether its preparation succeeded. */
	public static class VolInfo {
		private final String volumePK;
		private final boolean success;

		public VolInfo(String volumePK, boolean success) {
			this.volumePK = volumePK;
			this.success = success;
		}

		public String getVolumePK() {
			return volumePK;
		}

		public boolean isSuccess() {
			return success;
		}
	}
}
