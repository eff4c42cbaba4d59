/*
 * Catalog record for one snapshot of a consistency group, built on PluginStorageCatalogObject's
 * common fields. It carries the id of the owning group, the snapshot's own id on the storage and a
 * replication id. Each is a plain string stored as given with no checks, so any of them may be
 * null until set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class PluginStorageCatalogConsistencyGroupSnapshot extends
		PluginStorageCatalogObject {

	private String storageConsistencyGroupId;
	private String storageConsistencyGroupSnapshotId;
	private String snapshotReplicationID;

	public String getStorageConsistencyGroupId() {
		return storageConsistencyGroupId;
	}

	public void setStorageConsistencyGroupId(String storageConsistencyGroupId) {
		this.storageConsistencyGroupId = storageConsistencyGroupId;
	}

	public String getStorageConsistencyGroupSnapshotId() {
		return storageConsistencyGroupSnapshotId;
	}

	public void setStorageConsistencyGroupSnapshotId(
			String storageConsistencyGroupSnapshotId) {
		this.storageConsistencyGroupSnapshotId = storageConsistencyGroupSnapshotId;
	}

	public String getSnapshotReplicationID() {
		return snapshotReplicationID;
	}

	public void setSnapshotReplicationID(String snapshotReplicationID) {
		this.snapshotReplicationID = snapshotReplicationID;
	}

}
