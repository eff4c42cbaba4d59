/*
 * Defines the application module's log message keys, currently one constant.
 */
package com.seldevel.ecx.api.application.messages;

public enum LogMessages {
	
	APPLICATION_MSG_UNUSED
	
}
