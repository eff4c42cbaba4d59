/*
 * Shared constants; ProtectionServiceProviderUtils builds its snapshot, replica and volume name
 * prefixes from SNAPSHOT_NAME_PREX.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

public final class ServiceProviderConstants {

	public static final String RESOURCE_TYPE_STORAGEPOOL = "storagepool";
	public static final String SNAPSHOT_NAME_PREX = "spp";

	private ServiceProviderConstants() {
	}
}
