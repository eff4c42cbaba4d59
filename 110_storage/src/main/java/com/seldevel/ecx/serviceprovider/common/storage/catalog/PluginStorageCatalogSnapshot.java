/*
 * Catalog record for one volume snapshot, built on PluginStorageCatalogObject. It holds the
 * volume's id, name and type, the snapshot's id on the storage, the consistency group snapshot id
 * and replication id it may belong to, a version id, its creation time, and offload partner and
 * provider details. Fields are stored as passed; nothing validates them or links them to other
 * records.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

import java.util.Date;

public class PluginStorageCatalogSnapshot extends PluginStorageCatalogObject {
	
	private String storageVolumeId;
	private String storageVolumeName;
	private String storageVolumeType;
	private String storageSnapshotId;
	private String storageConsistencyGroupSnapshotId;
	/**
	 * Accessors here spell it snapshotReplicationId, while
	 * PluginStorageCatalogConsistencyGroupSnapshot uses snapshotReplicationID; code that copies
	 * between the two must use each class's own method names.
	 */
	private String snapshotReplicationId;
	private String snapshotVersionId;
	/**
	 * The getter and setter pass the same mutable Date instance through without copying, so
	 * changing it afterward through any held reference changes this record's creation time.
	 */
	private Date creationTime;
	/**
	 * The offload partner id, partner type and provider id are three independent strings; setting
	 * one neither sets nor clears the others.
	 */
	private String offloadPartnerId;
	private String offloadPartnerType;
	private String offloadProviderId;
	
	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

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

	public void setStorageConsistencyGroupSnapshotId(
			String storageConsistencyGroupSnapshotId) {
		this.storageConsistencyGroupSnapshotId = storageConsistencyGroupSnapshotId;
	}

	public String getSnapshotReplicationId() {
		return snapshotReplicationId;
	}

	public void setSnapshotReplicationId(String snapshotReplicationID) {
		this.snapshotReplicationId = snapshotReplicationID;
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

	public String getOffloadPartnerType() {
		return offloadPartnerType;
	}

	public void setOffloadPartnerType(String offloadPartnerType) {
		this.offloadPartnerType = offloadPartnerType;
	}

	public String getOffloadProviderId() {
		return offloadProviderId;
	}

	public void setOffloadProviderId(String offloadProviderId) {
		this.offloadProviderId = offloadProviderId;
	}


	
	
	
}
