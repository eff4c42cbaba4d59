package com.syncsort.dp.xsb.catalog.catalogprovider.application;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/** The provider of the "application" catalog. */
public interface ApplicationCatalogProvider extends DTOCatalogProvider {
}
