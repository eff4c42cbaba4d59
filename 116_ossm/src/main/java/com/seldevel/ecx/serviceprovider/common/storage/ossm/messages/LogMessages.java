/*
 * Names for log messages about assigning or removing storage proxy assignments.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.messages;

public enum LogMessages {

    ASSIGN_STORAGE_PROXY,

    REMOVE_STORAGE_PROXY_ASSIGNMENT,

    ERROR_ASSIGN_STORAGE_PROXY,

    ERROR_REMOVE_STORAGE_PROXY_ASSIGNMENT

}
