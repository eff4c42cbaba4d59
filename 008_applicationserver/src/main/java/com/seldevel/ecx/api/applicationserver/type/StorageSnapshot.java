/*
 * Value holder for a storage snapshot, made of a storage type, a snapshot id and a replication id.
 */
package com.seldevel.ecx.api.applicationserver.type;

public class StorageSnapshot {
	
	private String storageType;
	private String snapshotId;
	private String replicationId;
	
	/**
	 * The arguments are stored without null checks. The two id arguments have the same type, so
	 * passing them in the wrong order still compiles.
	 */
	public StorageSnapshot(final String storageType, final String snapshotId, final String replicationId) {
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
