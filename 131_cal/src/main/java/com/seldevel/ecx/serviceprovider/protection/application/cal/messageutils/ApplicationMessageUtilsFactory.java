/*
 * Looks up the message writer suited to a named application type.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils;

public interface ApplicationMessageUtilsFactory {
	public ApplicationMessageUtils getApplicationMessageUtils(String appName);
}
