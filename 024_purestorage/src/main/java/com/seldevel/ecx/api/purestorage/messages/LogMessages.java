/*
 * Enum with a single constant, PURESTORAGE_LOGOUT, naming a log message.
 */
package com.seldevel.ecx.api.purestorage.messages;

public enum LogMessages {

	PURESTORAGE_LOGOUT;

}
