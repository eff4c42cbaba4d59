/*
 * Declares a fixed set of named constants with no fields or methods, grouped by comments into
 * catalog run statistics, task control, email notification, cleanup, system version updates,
 * catalog failures and miscellaneous entries.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages;

public enum LogMessages {
    /**
     * Catalog run stats
     */
    CONDENSE_IN_PROGRESS,
    CONDENSE_SKIPPED_BY_CANCEL,
    CONDENSE_IN_PROGRESS_PARTIAL,
    STATUS_IN_PROGRESS, STATUS_COMPLETED_WITH_COUNT, STATUS_IN_PROGRESS_WITH_COUNT,
    CATALOG_STATS,
    CATALOG_TOTAL_STATS,
    CATALOG_TOTAL_OBJECT_STATS_FORMAT,
    CATALOG_TOTAL_OBJECT_STATS,
    CATALOG_CONDENSE_INSTANCE,
    // Catalog task
    TASK_CANCEL_REQUESTED, TASK_CANCELLING, TASK_STOP_REQUESTED, TASK_STOPPING,
    NO_HYPERVISORS_REGISTERED,
    /**
     * Email notification
     */
    EMAIL_NOTIFICATION_FAILED,
    /**
     * Clean up
     */
    TASK_CLEANUP_STOP_REQUESTED, CLEANUP_FAILED,

    /**
     * System version update entries follow the cleanup group without a heading of their own.
     */
    SYSTEM_VERSION_UPDATE,
    SYSTEM_VERSION_UPDATE_FAILED,
    UPDATE_ALL_SYSTEM_VERSION_FAILED,
    /**
     * Failure to catalog
     */
    CATALOG_OBJECT_FAILED_TO_COMPLETE,
    CATALOG_OBJECT_FAILED_TO_COMPLETE_DETAILS,
    CONDENSE_OBJECT_FAILED_TO_COMPLETE,

    /**
     * Declaration order sets each constant's ordinal, so inserting a constant above shifts the
     * ordinals of all later ones.
     */
    SET_TASKS_LIMIT, AUTORUN_DEFAULT_MESSAGE, CATALOG_STATS_VM, HYPERVISOR_MANAGEMENT_SERVER_INFO,

    HYPERVISOR_AUTH_FAILED_SKIP;

}
