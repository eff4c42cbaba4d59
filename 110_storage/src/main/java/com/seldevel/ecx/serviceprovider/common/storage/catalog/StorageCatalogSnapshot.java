/*
 * Describes one storage snapshot in the catalog as plain string fields: the volume it came from,
 * its own snapshot ID and its consistency-group snapshot ID, replication and version IDs, and
 * offload details. Accessors store and return values unchanged. isCloudSnapshot is the only
 * derived value, and it is computed from offloadPartnerType alone through CloudStorage.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.util.CloudStorage;

public class StorageCatalogSnapshot extends StorageCatalogObject {

	private String storageVolumeId;
	private String storageVolumeName;
	private String storageVolumeType;
	private String storageSnapshotId;
	/**
	 * This is kept separately from storageSnapshotId, and the class requires neither of them, so
	 * either one, both or none may be set.
	 */
	private String storageConsistencyGroupSnapshotId;
	private String snapshotReplicationId;
	private String snapshotVersionId;
	/**
	 * Of the three offload fields, only offloadPartnerType feeds isCloudSnapshot. Setting a
	 * partner ID or provider ID alone does not make the snapshot count as a cloud snapshot.
	 */
	private String offloadPartnerId;
	private String offloadPartnerType;
	private String offloadProviderId;
	
	public String getStorageVolumeId() {
		return storageVolumeId;
	}
	public void setStorageVolumeId(String storageVolumeId) {
		this.storageVolumeId = storageVolumeId;
	}
	public String getStorageVolumeName() {
		return storageVolumeName;
	}
	public void setStorageVolumeName(String storageVolumeName) {
		this.storageVolumeName = storageVolumeName;
	}
	public String getStorageVolumeType() {
		return storageVolumeType;
	}
	public void setStorageVolumeType(String storageVolumeType) {
		this.storageVolumeType = storageVolumeType;
	}
	public String getStorageSnapshotId() {
		return storageSnapshotId;
	}
	public void setStorageSnapshotId(String storageSnapshotId) {
		this.storageSnapshotId = storageSnapshotId;
	}
	public String getStorageConsistencyGroupSnapshotId() {
		return storageConsistencyGroupSnapshotId;
	}
	public void setStorageConsistencyGroupSnapshotId(String storageConsistencyGroupSnapshotId) {
		this.storageConsistencyGroupSnapshotId = storageConsistencyGroupSnapshotId;
	}
	public String getSnapshotReplicationId() {
		return snapshotReplicationId;
	}
	public void setSnapshotReplicationId(String snapshotReplicationId) {
		this.snapshotReplicationId = snapshotReplicationId;
	}
	public String getSnapshotVersionId() {
		return snapshotVersionId;
	}
	public void setSnapshotVersionId(String snapshotVersionId) {
		this.snapshotVersionId = snapshotVersionId;
	}
	public String getOffloadPartnerId() {
		return offloadPartnerId;
	}
	public void setOffloadPartnerId(String offloadPartnerId) {
		this.offloadPartnerId = offloadPartnerId;
	}
	public String getOffloadProviderId() {
		return offloadProviderId;
	}
	public void setOffloadProviderId(String offloadProviderId) {
		this.offloadProviderId = offloadProviderId;
	}
	public String getOffloadPartnerType() {
		return offloadPartnerType;
	}
	
	public void setOffloadPartnerType(String offloadPartnerType) {
		this.offloadPartnerType = offloadPartnerType;
	}

	
	/**
	 * Check if this snapshot is a cloud snapshot
	 * @return true if cloud snapshot, otherwise false
	 */
	public boolean isCloudSnapshot() {
		// Passes the field as stored, which is null if setOffloadPartnerType was never called. The
		// answer is whatever CloudStorage.isCloudPartnerType returns for that value, with no extra
		// check here.
		return CloudStorage.isCloudPartnerType(offloadPartnerType);
	}
}
