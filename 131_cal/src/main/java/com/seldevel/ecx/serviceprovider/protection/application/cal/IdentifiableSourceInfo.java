/*
 * Contract for source info objects that can report a string id.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

public interface IdentifiableSourceInfo {
	public String getId();
}
