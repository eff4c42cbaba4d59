/*
 * Returns the one catalog injected through setIbmCatalog for every getCatalog call, whatever the
 * provider name and options are; null until the setter runs.
 */
package com.seldevel.ecx.catalog.catalogprovider.ibmsvc.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

public class IBMCatalogFactory implements CatalogInstanceFactory {

    private IBMCatalog ibmCatalog;

    public void setIbmCatalog(IBMCatalog ibmCatalog) {
        this.ibmCatalog = ibmCatalog;
    }

    @Override
    public Catalog getCatalog(String providerName, Map<String, String> options) {
        return ibmCatalog;
    }

}
