/*
 * Holds the key name of the catalog storage provider; the private constructor blocks
 * instantiation.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

/**
 * choose different storage provider framework. 
 *
 */
public class StorageProviderConstants {
	
	public static final String CATALOG_STORAGE_PROVIDER = "catalogStorageProvider";
	
	private StorageProviderConstants(){}

}
