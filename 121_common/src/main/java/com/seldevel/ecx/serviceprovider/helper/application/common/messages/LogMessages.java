package com.seldevel.ecx.serviceprovider.helper.application.common.messages;

/**
 * Log message identifiers for the common application catalog helpers. The texts live in the
 * message bundle under these names.
 */
public enum LogMessages {

    DISCOVERING,
    ERROR_APPLICATION_DISCOVERY,
    ERROR_CATALOG,
    ERROR_GET_IP_ADDRESS,
    INFO_CATALAOG_APP_SERVER,
    INFO_CATALAOG_APP_SERVERS,
    INFO_DONE_WITH_TOTAL_COUNT,
    INFO_IN_PROGRESS,
    INFO_IN_PROGRESS_X_OF_TOTAL,
    INFO_RESOLVING_APP_SERVERS,
    INFO_RESOLVING_SERVERS,
    INFO_RESOLVING_SOURCE_VMS,
    PARTIAL_APPLICATION_DISCOVERY,
    VSPHERE_NODE,
    VSPHERE_VM,
    WARN_LOW_CONNECTION_TIMEOUT;
}
