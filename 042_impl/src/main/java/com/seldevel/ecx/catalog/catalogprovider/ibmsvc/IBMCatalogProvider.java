package com.seldevel.ecx.catalog.catalogprovider.ibmsvc;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/** The IBM storage catalog's provider: the DTO catalog operations. */
public interface IBMCatalogProvider extends DTOCatalogProvider {
}
