package com.seldevel.ecx.catalog.catalogprovider.purestorage;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/** The Pure storage catalog's provider (catalog "purestorage"): the DTO catalog operations. */
public interface PureStorageCatalogProvider extends DTOCatalogProvider {
}
