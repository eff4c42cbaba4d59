package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;

/**
 * A catalog volume chosen for offload. The backup storage and volume ids are those of the volume
 * it was made with; they stay when the catalog volume is later replaced by its replication target.
 */
public class StorageCatalogVolumeInfo {

    private StorageCatalogVolume storageCatalogVolume;

    private String backupStorageId;

    private String backupStorageVolumeId;

    public StorageCatalogVolumeInfo(StorageCatalogVolume storageCatalogVolume) {
	this.storageCatalogVolume = storageCatalogVolume;
	if (storageCatalogVolume != null) {
	    this.backupStorageId = storageCatalogVolume.getStorageId();
	    this.backupStorageVolumeId = storageCatalogVolume.getStorageVolumeId();
	}
    }

    public StorageCatalogVolume getStorageCatalogVolume() {
	return storageCatalogVolume;
    }

    public void setStorageCatalogVolume(StorageCatalogVolume storageCatalogVolume) {
	this.storageCatalogVolume = storageCatalogVolume;
    }

    public String getBackupStorageId() {
	return backupStorageId;
    }

    public String getBackupStorageVolumeId() {
	return backupStorageVolumeId;
    }
}
