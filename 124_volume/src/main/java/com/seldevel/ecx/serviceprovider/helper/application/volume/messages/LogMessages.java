/*
 * Identifiers for volume log messages; DISCOVERING is the only constant.
 */
package com.seldevel.ecx.serviceprovider.helper.application.volume.messages;

public enum LogMessages {

	DISCOVERING;

}
