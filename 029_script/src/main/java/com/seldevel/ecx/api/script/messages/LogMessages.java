/*
 * Enum holding a single constant and no fields or methods.
 */
package com.seldevel.ecx.api.script.messages;

public enum LogMessages {

	SCRIPT_MSG_UNUSED
}
