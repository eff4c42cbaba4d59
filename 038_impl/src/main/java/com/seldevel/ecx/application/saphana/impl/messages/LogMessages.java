/*
 * Defines a fixed set of named constants, nine without and four with an ERROR_ prefix.
 */
package com.seldevel.ecx.application.saphana.impl.messages;

public enum LogMessages {
DISCOVER,
SYSTEM_INFO,
DB_INFO,
DISK_INFO,
DISK_DETAILS,
SNAPSHOT_QRY,
ERROR_SYSTEM_INFO,
ERROR_DB_INFO,
ERROR_DISK_INFO,
ERROR_COMMUNICATION;
}
