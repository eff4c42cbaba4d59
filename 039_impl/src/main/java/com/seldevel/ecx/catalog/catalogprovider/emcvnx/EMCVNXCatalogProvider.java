package com.seldevel.ecx.catalog.catalogprovider.emcvnx;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

/** The EMC VNX/Unity catalog's provider: the DTO catalog operations. */
public interface EMCVNXCatalogProvider extends DTOCatalogProvider {
}
