/*
 * Contract for a management disk: its backend object, storage ID and own ID, plus option setting
 * and deletion.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management;

public interface CommonStorageManagementDisk {

    void setManagementDiskOptions();

    void deleteManagementDisk();

    Object getManagementDiskObject();

    String getStorageId();

    String getId();
}
