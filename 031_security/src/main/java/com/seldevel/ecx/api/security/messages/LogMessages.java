/*
 * Declares log message keys as an enum holding one constant.
 */
package com.seldevel.ecx.api.security.messages;

public enum LogMessages {
	UM_UNUSED_MESSAGE
}
