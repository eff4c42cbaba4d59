/*
 * Returns the one injected EMCVNXCatalog for every request, whatever the provider name or options;
 * getCatalog yields null if setEmcvnxCatalog has not been called first.
 */
package com.seldevel.ecx.catalog.catalogprovider.emcvnx.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

public class EMCVNXCatalogFactory implements CatalogInstanceFactory {
    private EMCVNXCatalog emcvnxCatalog;

    public void setEmcvnxCatalog(EMCVNXCatalog emcvnxCatalog) {
        this.emcvnxCatalog = emcvnxCatalog;
    }

    @Override
    public Catalog getCatalog(String providerName,
                              Map<String, String> options) {
        return emcvnxCatalog;
    }
}
