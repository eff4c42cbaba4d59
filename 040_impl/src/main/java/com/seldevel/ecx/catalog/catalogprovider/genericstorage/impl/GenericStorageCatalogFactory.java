/*
 * Returns the same injected GenericStorageCatalog for every provider name and options map. The
 * instance is supplied through setGenericStorageCatalog, and getCatalog returns null until that
 * setter has run.
 */
package com.seldevel.ecx.catalog.catalogprovider.genericstorage.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

public class GenericStorageCatalogFactory implements CatalogInstanceFactory
{
    private GenericStorageCatalog genericStorageCatalog;
    
    public GenericStorageCatalog getGenericStorageCatalog()
    {
        return this.genericStorageCatalog;
    }
    
    public void setGenericStorageCatalog(GenericStorageCatalog genericStorageCatalog)
    {
        this.genericStorageCatalog = genericStorageCatalog;
    }

    /**
     * Neither providerName nor options affects the result.
     */
    public Catalog getCatalog(String providerName, Map<String, String> options)
    {
        return genericStorageCatalog;
    }
}
