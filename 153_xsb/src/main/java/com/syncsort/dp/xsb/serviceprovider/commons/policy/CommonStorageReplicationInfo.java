package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.Map;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;

/** Result of a storage replication: the destination storage and the replicated snapshot of each volume. */
public class CommonStorageReplicationInfo {

	private final Map<String, StorageSnapshot> snapshots;
	private String storageId;

	public CommonStorageReplicationInfo(Map<String, StorageSnapshot> snapshots) {
		this.snapshots = snapshots;
	}

	/** The replicated snapshot of the volume, null when there is none. */
	public StorageSnapshot getSnapshot(String volumeKey) {
		return snapshots == null ? null : snapshots.get(volumeKey);
	}

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}
}
