package com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/** The provider of the "recovery" catalog. */
public interface RecoveryVmwareCatalogProvider extends DTOCatalogProvider {
}
