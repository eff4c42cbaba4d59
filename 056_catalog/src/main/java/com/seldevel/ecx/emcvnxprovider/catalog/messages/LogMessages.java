/*
 * Log message keys for the catalog package, holding one constant.
 */
package com.seldevel.ecx.emcvnxprovider.catalog.messages;

public enum LogMessages {
	
	EMCVNXPROVIDER_UNUSED_MESSAGE
}
