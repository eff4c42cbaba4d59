/*
 * Describes one storage volume in the catalog: its ID, type, vendor and pool, its capacity
 * figures, backing disk IDs, clone origin, offload details, an instant-access flag and the
 * sub-policy that provisioned it. Accessors store and return values with no validation.
 * isCloudVolume is the one derived value, taken from offloadPartnerType through CloudStorage.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.util.CloudStorage;

public class StorageCatalogVolume extends StorageCatalogObject {

	private String storageVolumeId;
	private String storageVolumeType;
	/**
	 * Both sizes are primitive longs, so an unset volume reports 0 rather than null. Nothing here
	 * checks usedSize against size or fixes their unit.
	 */
	private long size;
	private long usedSize;
	/**
	 * Primitive booleans default to false. The setters drop the is prefix, for example
	 * setThinProvisioned and setClone.
	 */
	private boolean isThinProvisioned;
	private String storagePoolId;
	private String storageVendor;
	/**
	 * The getter and setter pass this array by reference without copying. A caller that changes an
	 * element of the array it passed in or got back therefore changes this volume's disk list.
	 */
	private String[] storageDiskIds;
	private boolean isClone;
	/**
	 * This is set independently of isClone, and nothing requires a source ID when the flag is true
	 * or clears it when the flag is false.
	 */
	private String cloneSourceId;
	private String offloadPartnerId;
	private String offloadProviderId;
	/**
	 * As with snapshots, only this type decides isCloudVolume; the partner and provider IDs play
	 * no part.
	 */
	private String offloadPartnerType;
	private boolean isInstantAccessVol;

	/**
	 * The sub-policy that created this volume as a copy target; maintenance and replication find the
	 * volumes of a sub-policy by it.
	 */
	private String autoProvisionedsubPolicyName;
	
	public String getStorageVolumeId() {
		return storageVolumeId;
	}
	public void setStorageVolumeId(String storageVolumeId) {
		this.storageVolumeId = storageVolumeId;
	}
	public String getStorageVolumeType() {
		return storageVolumeType;
	}
	public void setStorageVolumeType(String storageVolumeType) {
		this.storageVolumeType = storageVolumeType;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getUsedSize() {
		return usedSize;
	}
	public void setUsedSize(long usedSize) {
		this.usedSize = usedSize;
	}
	public boolean isThinProvisioned() {
		return isThinProvisioned;
	}
	public void setThinProvisioned(boolean isThinProvisioned) {
		this.isThinProvisioned = isThinProvisioned;
	}
	public String getStoragePoolId() {
		return storagePoolId;
	}
	public void setStoragePoolId(String storagePoolId) {
		this.storagePoolId = storagePoolId;
	}
	public String getStorageVendor() {
		return storageVendor;
	}
	public void setStorageVendor(String storageVendor) {
		this.storageVendor = storageVendor;
	}
	public String[] getStorageDiskIds() {
		return storageDiskIds;
	}
	public void setStorageDiskIds(String[] storageDiskIds) {
		this.storageDiskIds = storageDiskIds;
	}
	public boolean isClone() {
		return isClone;
	}
	public void setClone(boolean isClone) {
		this.isClone = isClone;
	}
	public String getCloneSourceId() {
		return cloneSourceId;
	}
	public void setCloneSourceId(String cloneSourceId) {
		this.cloneSourceId = cloneSourceId;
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
	 * Check if this volume is cloud volume
	 * @return true if cloud volume, otherwise false
	 */
	public boolean isCloudVolume() {
		// The default null partner type is handed unchanged to CloudStorage.isCloudPartnerType.
		return CloudStorage.isCloudPartnerType(offloadPartnerType);
	}
	
	public boolean isInstantAccessVol() {
		return isInstantAccessVol;
	}
	public void setInstantAccessVol(boolean isInstantAccessVol) {
		this.isInstantAccessVol = isInstantAccessVol;
	}
	public String getAutoProvisionedsubPolicyName() {
		return autoProvisionedsubPolicyName;
	}
	public void setAutoProvisionedsubPolicyName(String autoProvisionedsubPolicyName) {
		this.autoProvisionedsubPolicyName = autoProvisionedsubPolicyName;
	}
	
	
}
