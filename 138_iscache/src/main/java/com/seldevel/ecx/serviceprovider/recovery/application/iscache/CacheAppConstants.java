/*
 * Holds the Spring bean names of the cache recovery steps. Each name has to match the @Component
 * value of its step class exactly: for example, the app-cleanup name matches CacheAppCleanupStep,
 * and the cleanup name matches CacheCleanupStep. CacheApplicationOptionsHelper and
 * CacheDatabaseCatalogLoader return these names.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

public class CacheAppConstants {

    public static final String ISCACHE_LOAD_DATA_STEP_BEAN_NAME = "RECOVERY_APPLICATION_IsCacheLoadDataStep";
    public static final String ISCACHE_RESTORE_STEP_BEAN_NAME = "RECOVERY_APPLICATION_IsCacheRestoreStep";
    public static final String ISCACHE_CLEANUP_STEP_BEAN_NAME = "RECOVERY_APPLICATION_IsCacheCleanupStep";
    public static final String ISCACHE_APPCLEANUP_STEP_BEAN_NAME = "RECOVERY_APPLICATION_IsCacheAppCleanupStep";
    public static final String ISCACHE_RESCAN_STEP_BEAN_NAME = "RECOVERY_APPLICATION_IsCacheRescanStep";
    public static final String ISCACHE_MOUNT_STEP_BEAN_NAME = "RECOVERY_APPLICATION_IsCacheMountStep";
    public static final String ISCACHE_PPS_BEAN_NAME = "RECOVERY_APPLICATION_IsCachePrePostSnapshotter";


}
