/*
 * Log message keys for this module; it defines one constant.
 */
package com.seldevel.ecx.api.scriptserver.messages;

public enum LogMessages {

	SCRIPT_MSG_UNUSED

}
