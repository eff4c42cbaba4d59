/*
 * Holds a snapshot's storage type, snapshot id and replication id, which the constructor sets once
 * and only the getters read afterwards, since the class has no setters.
 */
package com.seldevel.ecx.api.application.versioncopy;

public class StorageSnapshot {
	private String storageType;
	private String snapshotId;
	private String replicationId; // optional

	public StorageSnapshot(final String storageType, final String snapshotId,  final String replicationId) {
		this.storageType = storageType;
		this.snapshotId = snapshotId;
		this.replicationId = replicationId;
	}

	public String getStorageType() {
		return storageType;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public String getReplicationId() {
		return replicationId;
	}
}
