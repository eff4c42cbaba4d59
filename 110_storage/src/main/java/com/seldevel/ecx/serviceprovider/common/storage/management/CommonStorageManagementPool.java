/*
 * Contract for a management pool: its backend object, storage ID and own ID, plus option setting.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management;

public interface CommonStorageManagementPool {

    void setManagementPoolOptions();

    Object getManagementPoolObject();

    String getStorageId();

    String getId();
}
