/*
 * Declares an enum with one constant, IBMPROVIDER_UNUSED_MESSAGE, and no other members.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl.messages;

public enum LogMessages {

	IBMPROVIDER_UNUSED_MESSAGE
	
}
