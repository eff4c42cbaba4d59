/*
 * Opens a CatalogConnection for a given catalog factory and catalog type.
 */
package com.seldevel.ecx.resource.association.repository.catalog;

import com.seldevel.ecx.resource.association.repository.Persistable;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

public interface CatalogConnectionFactory<P extends Persistable> {
    CatalogConnection<P> createConnection(CatalogFactory catalogFactory, String catalogType);

}
