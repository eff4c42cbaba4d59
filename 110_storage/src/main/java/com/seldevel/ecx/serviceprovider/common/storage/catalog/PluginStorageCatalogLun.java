/*
 * Catalog record for a LUN that adds to PluginStorageCatalogObject the id, name and type of the
 * volume behind it, its LUN id with the StorageLun.LunIdType that goes with it, and the vendor.
 * The fields match StorageCatalogLun one for one, but nothing here converts between the two
 * classes. Values are stored as given with no validation.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;

public class PluginStorageCatalogLun extends PluginStorageCatalogObject
{
	private String storageVolumeId;
	private String storageVolumeName;
	private String storageVolumeType;
	private String storageLunId;
	/**
	 * Kept beside storageLunId, and neither setter touches the other field, so callers must set
	 * both to keep the pair consistent.
	 */
	private StorageLun.LunIdType lunIdType;
	private String storageVendor;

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
	public String getStorageLunId() {
		return storageLunId;
	}
	public void setStorageLunId(String storageLunId) {
		this.storageLunId = storageLunId;
	}
	public StorageLun.LunIdType getLunIdType() {
		return lunIdType;
	}
	public void setLunIdType(StorageLun.LunIdType lunIdType) {
		this.lunIdType = lunIdType;
	}
	public String getStorageVendor() {
		return storageVendor;
	}
	public void setStorageVendor(String storageVendor) {
		this.storageVendor = storageVendor;
	}
	

}
