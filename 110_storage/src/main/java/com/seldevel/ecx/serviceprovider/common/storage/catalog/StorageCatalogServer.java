package com.seldevel.ecx.serviceprovider.common.storage.catalog;

/**
 * Adds no fields; it carries only what StorageCatalogObject holds.
 */
public class StorageCatalogServer extends StorageCatalogObject {

	public StorageCatalogServer() {
		
	}
}
