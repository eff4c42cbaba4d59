/*
 * Accepts a bucket name only when all of it is spp in any case, a hyphen, letters or digits, a
 * hyphen, then digits.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud;

/**
 * Utility class for filtering cloud buckets.
 *
 */
public final class CloudBucketFilters {

    private CloudBucketFilters() {
    }

    public static boolean isCatalogBackupBucket(String bucketName) {
        if (bucketName == null) {
            return false;
        }
        return bucketName.matches("(?i:spp)-[a-zA-Z0-9]+-[0-9]+");
    }
}
