package com.seldevel.ecx.catalog.catalogprovider.storage;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;

/**
 * Hands out the provider of the storage catalog: the one its connect gives.
 */
public class StorageCatalogProviderFactory {

	private StorageCatalogProviderFactory() {
	}

	public static StorageCatalogProvider getProvider(Catalog catalog) {
		return (StorageCatalogProvider) catalog.connect(null);
	}
}
