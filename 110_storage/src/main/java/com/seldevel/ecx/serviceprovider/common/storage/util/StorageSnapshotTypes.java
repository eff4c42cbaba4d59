package com.seldevel.ecx.serviceprovider.common.storage.util;

/**
 * It contains the various RP snapshot types
 */
public class StorageSnapshotTypes {

    /*  The snapshot is offloaded to the cloud */
    public static final String CLOUD_SNAPSHOT_TYPE = "cloud";

    /*  The snapshot is offloaded to a repository server */
    public static final String REPOSITORY_SERVER_SNAPSHOT_TYPE = "repository server";

    // Cloud Partner Type
    protected static final String CLOUD_PARTNER_TYPE = "cloud";

    // Repository Server Provider Id
    protected static final String REPOSITORY_SERVER_PROVIDER_ID = "sp";


    /**
     * Return the snapshot type for the given offloadPartnerType and offloadProviderId.
     */
    public static String getStorageType(String offloadPartnerType, String offloadProviderId) {
        // Comparisons are case-insensitive and accept null arguments. A cloud partner with
        // provider "sp" is a repository server, any other cloud provider is cloud, and any other
        // partner type, including null, is returned unchanged.
        if (CLOUD_PARTNER_TYPE.equalsIgnoreCase(offloadPartnerType)) {
            if (REPOSITORY_SERVER_PROVIDER_ID.equalsIgnoreCase(offloadProviderId)) {
                return REPOSITORY_SERVER_SNAPSHOT_TYPE;
            } else {
                return CLOUD_SNAPSHOT_TYPE;
            }
        } else {
            return offloadPartnerType;
        }
    }
}
