package com.seldevel.ecx.serviceprovider.catalog.emcvnx.messages;

/**
 * Log message keys of the EMC VNX catalog job; the texts live in the message bundle.
 */
public enum LogMessages {
    STATUS_IN_PROGRESS,
    STATUS_COMPLETED_WITH_COUNT,
    CATALOG_STATS,
    CATALOG_TOTAL_STATS,
    CATALOG_TOTAL_OBJECT_STATS_FORMAT,
    CATALOG_TOTAL_OBJECT_STATS,
    CATALOG_CONDENSE_INSTANCE,
    TASK_STOP_REQUESTED,
    TASK_STOPPING,
    EMAIL_NOTIFICATION_FAILED,
    CATALOG_OBJECT_FAILED_TO_COMPLETE,
    SET_TASKS_LIMIT,
    AUTORUN_DEFAULT_MESSAGE,
}
