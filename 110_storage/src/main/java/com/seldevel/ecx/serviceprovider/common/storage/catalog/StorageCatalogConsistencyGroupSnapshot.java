/*
 * Catalog record for a snapshot of a consistency group, adding three plain string identifiers to
 * the inherited catalog fields. The accessors only store and return values, with no checks.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class StorageCatalogConsistencyGroupSnapshot extends StorageCatalogObject {

	/**
	 * Holds the same kind of group identifier as StorageCatalogConsistencyGroup, but only as a
	 * string; no reference to a group object is kept.
	 */
	private String storageConsistencyGroupId;
	
	private String storageConsistencyGroupSnapshotId;
	
	/**
	 * All three fields start as null, and no setter rejects null or empty strings.
	 */
	private String snapshotReplicationID;
	
	public StorageCatalogConsistencyGroupSnapshot() {
		
	}

	public String getStorageConsistencyGroupId() {
		return storageConsistencyGroupId;
	}

	public void setStorageConsistencyGroupId(String storageConsistencyGroupId) {
		this.storageConsistencyGroupId = storageConsistencyGroupId;
	}

	public String getStorageConsistencyGroupSnapshotId() {
		return storageConsistencyGroupSnapshotId;
	}

	public void setStorageConsistencyGroupSnapshotId(String storageConsistencyGroupSnapshotId) {
		this.storageConsistencyGroupSnapshotId = storageConsistencyGroupSnapshotId;
	}

	public String getSnapshotReplicationID() {
		return snapshotReplicationID;
	}

	public void setSnapshotReplicationID(String snapshotReplicationID) {
		this.snapshotReplicationID = snapshotReplicationID;
	}


}
