/*
 * An enum with no constants; the lone semicolon ends its empty constant list.
 */
package com.seldevel.ecx.api.resourceutilization.messages;

public enum Messages {
	;
}
