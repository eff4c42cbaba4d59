package com.seldevel.ecx.catalog.catalogprovider.storage;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/** The storage catalog's provider: the DTO catalog operations. */
public interface StorageCatalogProvider extends DTOCatalogProvider {
}
