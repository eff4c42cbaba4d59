/*
 * Case-insensitive checks of a partner type string against "cloud" or "archive"; a null type
 * yields false for both.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

public final class CloudStorage {
    private CloudStorage(){}

    public static boolean isCloudPartnerType(String type){
        return "cloud".equalsIgnoreCase(type);
    }

    public static boolean isArchivePartnerType(String type){
        return "archive".equalsIgnoreCase(type);
    }
}
