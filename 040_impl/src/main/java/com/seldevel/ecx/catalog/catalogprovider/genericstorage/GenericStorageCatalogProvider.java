package com.seldevel.ecx.catalog.catalogprovider.genericstorage;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/** The generic storage catalog's provider: the DTO catalog operations. */
public interface GenericStorageCatalogProvider extends DTOCatalogProvider {
}
