package com.syncsort.dp.xsb.catalog.catalogprovider.netapp;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/** The provider of the "netapp" catalog. */
public interface NetappCatalogProvider extends DTOCatalogProvider {
}
