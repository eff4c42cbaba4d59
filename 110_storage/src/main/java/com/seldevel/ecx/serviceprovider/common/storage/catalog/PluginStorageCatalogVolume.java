/*
 * Catalog record for a storage volume, built on PluginStorageCatalogObject. It holds the volume's
 * id and type, total and used size, thin-provisioning and clone flags, pool, vendor, disk ids,
 * clone source, offload partner and provider details, and an instant-access flag. One constructor
 * fills the record from a StorageCatalogVolume: it copies the common properties first, then the
 * volume fields one by one. The no-argument constructor leaves every field at its default so
 * callers can fill it through setters.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class PluginStorageCatalogVolume extends PluginStorageCatalogObject {

	private String storageVolumeId;
	private String storageVolumeType;
	/**
	 * Primitive sizes, so a size or used size that was never set reads 0 rather than null; no
	 * check ties usedSize to size.
	 */
	private long size;
	private long usedSize;
	private boolean isThinProvisioned;
	private String storagePoolId;
	private String storageVendor;
	/**
	 * The array reference is stored and returned as is, so changing an element through any
	 * caller's reference changes this record's disk ids.
	 */
	private String[] storageDiskIds;
	private boolean isClone;
	private String cloneSourceId;
	private String offloadPartnerId;
	private String offloadProviderId;
	private String offloadPartnerType;
	private boolean isInstantAccessVol;

	/**
	 * Copies the shared catalog properties through setCommonProperties first, then reads each
	 * volume-specific value from the source's getters; a null volume throws NullPointerException
	 * on the first call.
	 */
	public PluginStorageCatalogVolume(StorageCatalogVolume volume) {
		this.setCommonProperties(volume);
		this.storageVolumeId = volume.getStorageVolumeId();
		this.storageVolumeType = volume.getStorageVolumeType();
		this.size = volume.getSize();
		this.usedSize = volume.getUsedSize();
		this.isThinProvisioned = volume.isThinProvisioned();
		this.storagePoolId = volume.getStoragePoolId();
		this.storageVendor = volume.getStorageVendor();
		this.storageDiskIds = volume.getStorageDiskIds();
		this.isClone = volume.isClone();
		this.cloneSourceId = volume.getCloneSourceId();
		this.offloadPartnerId = volume.getOffloadPartnerId();
		this.offloadProviderId = volume.getOffloadProviderId();
		// Goes through the setter rather than a direct assignment; since the setter only assigns
		// the field, the effect is the same.
		this.setInstantAccessVol(volume.isInstantAccessVol());
	}

	/**
	 * Leaves the strings and the array null, the sizes 0 and the flags false until setters are
	 * called.
	 */
	public PluginStorageCatalogVolume() {
	}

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

	/**
	 * The parameter is named cloudPartnerId but its value is stored as offloadPartnerId.
	 */
	public void setOffloadPartnerId(String cloudPartnerId) {
		this.offloadPartnerId = cloudPartnerId;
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

	public boolean isInstantAccessVol() {
		return isInstantAccessVol;
	}

	public void setInstantAccessVol(boolean isInstantAccessVol) {
		this.isInstantAccessVol = isInstantAccessVol;
	}
}
