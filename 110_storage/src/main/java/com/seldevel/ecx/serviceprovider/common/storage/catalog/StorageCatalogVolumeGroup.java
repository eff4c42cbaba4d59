/*
 * Catalog record for a volume group that adds identity, volume count, backup status, owner and
 * safeguarded-policy details to the inherited catalog fields. Every accessor only stores or
 * returns its field, and all fields are reference types, so each reads null until set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

/**
 * Volume Group information expressed as an instance of storage catalog volume group class.
 */
public class StorageCatalogVolumeGroup extends StorageCatalogObject {

	/**
	 * Two separate identifiers are kept, and setting one never updates the other.
	 */
	private String volumeGroupId;
	private String storageVolumeGroupId;
	/**
	 * This is a boxed Integer, so a missing count stays null instead of becoming zero; unboxing it
	 * to int while it is unset throws NullPointerException.
	 */
	private Integer volumeCount;
	private String backupStatus;
	/**
	 * Times are held as strings with no parsing, so their format is whatever the caller supplies.
	 */
	private String lastBackupTime;
	private String ownerId;
	private String ownerName;
	/**
	 * The three safeguarded-policy fields are set independently, and nothing keeps them consistent
	 * with each other.
	 */
	private String safeguardedPolicyId;
	private String safeguardedPolicyName;
	private String safeguardedPolicyStartTime;
	
	public String getVolumeGroupId() {
		return volumeGroupId;
	}

	public void setVolumeGroupId(String volumeGroupId) {
		this.volumeGroupId = volumeGroupId;
	}

	public Integer getVolumeCount() {
		return volumeCount;
	}

	public void setVolumeCount(Integer volumeCount) {
		this.volumeCount = volumeCount;
	}

	public String getBackupStatus() {
		return backupStatus;
	}

	public void setBackupStatus(String backupStatus) {
		this.backupStatus = backupStatus;
	}

	public String getLastBackupTime() {
		return lastBackupTime;
	}

	public void setLastBackupTime(String lastBackupTime) {
		this.lastBackupTime = lastBackupTime;
	}

	public String getStorageVolumeGroupId() {
		return storageVolumeGroupId;
	}

	public void setStorageVolumeGroupId(String storageVolumeGroupId) {
		this.storageVolumeGroupId = storageVolumeGroupId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getSafeguardedPolicyId() {
		return safeguardedPolicyId;
	}

	public void setSafeguardedPolicyId(String safeguardedPolicyId) {
		this.safeguardedPolicyId = safeguardedPolicyId;
	}

	public String getSafeguardedPolicyName() {
		return safeguardedPolicyName;
	}

	public void setSafeguardedPolicyName(String safeguardedPolicyName) {
		this.safeguardedPolicyName = safeguardedPolicyName;
	}

	public String getSafeguardedPolicyStartTime() {
		return safeguardedPolicyStartTime;
	}

	public void setSafeguardedPolicyStartTime(String safeguardedPolicyStartTime) {
		this.safeguardedPolicyStartTime = safeguardedPolicyStartTime;
	}

}
