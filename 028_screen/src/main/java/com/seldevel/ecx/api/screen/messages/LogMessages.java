/*
 * Log message keys; only one constant is declared.
 */
package com.seldevel.ecx.api.screen.messages;

public enum LogMessages {
	UM_UNUSED_MESSAGE;
}
