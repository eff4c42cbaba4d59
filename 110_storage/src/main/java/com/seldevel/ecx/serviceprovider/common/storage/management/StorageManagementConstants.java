package com.seldevel.ecx.serviceprovider.common.storage.management;

public final class StorageManagementConstants {

    /**
     * This constant holds the Storage space threshold percentage
     */
    public static final int STORAGE_SPACE_THRESHOLD_PERCENTAGE = 80;

    /**
     * Private and empty so this constants holder cannot be instantiated.
     */
    private StorageManagementConstants() {
    }
}
