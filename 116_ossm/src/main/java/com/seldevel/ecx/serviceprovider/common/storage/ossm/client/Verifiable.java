/*
 * Common contract for records that return a String from verify; most record types in this package
 * extend it.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface Verifiable {
	public String verify();
}
