package com.seldevel.ecx.catalog.catalogprovider.vmfiles.messages;

/**
 * Message keys for the file catalog task and per-file indexing steps.
 */
public enum LogMessages {
    FILE_CATALOG_TASK_START_MSG,
    FILE_CATALOG_TASK_END_MSG,
    PROCESSING_FILE_FOR_INDEXING,
    FAILED_UNZIP_FILE,
    FILE_CATALOG_TASK_END_MSG_WITHOUT_INDEXED_FILE
}
