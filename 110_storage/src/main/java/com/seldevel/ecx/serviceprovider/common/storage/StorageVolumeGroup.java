/*
 * Defines a storage volume group's read-only view: its ids, volume count, backup status and time,
 * owner, safeguarded policy details, and its catalog form.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolumeGroup;

public interface StorageVolumeGroup extends StorageObject {

    StorageCatalogVolumeGroup getCatalogObject();

    String getVolumeGroupId();

    String getStorageVolumeGroupId();

    Integer getVolumeCount();

    String getBackupStatus();

    String getLastBackupTime();

    String getOwnerId();

    String getOwnerName();

    String getSafeguardedPolicyId();

    String getSafeguardedPolicyName();

    String getSafeguardedPolicyStartTime();

}
