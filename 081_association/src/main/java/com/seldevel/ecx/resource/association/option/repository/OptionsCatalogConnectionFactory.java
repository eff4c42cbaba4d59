/*
 * Adapts the connection factory interface to option associations by returning an
 * OptionsCatalogConnection for the given catalog type.
 */
package com.seldevel.ecx.resource.association.option.repository;

import com.seldevel.ecx.resource.association.option.persistence.OptionAssociationDTO;
import com.seldevel.ecx.resource.association.repository.catalog.CatalogConnection;
import com.seldevel.ecx.resource.association.repository.catalog.CatalogConnectionFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

public class OptionsCatalogConnectionFactory implements CatalogConnectionFactory<OptionAssociationDTO> {

    @Override
    public CatalogConnection<OptionAssociationDTO> createConnection(CatalogFactory catalogFactory, String catalogType) {
        // The parameters arrive in the opposite order from the connection constructor, so they are
        // swapped here.
        return new OptionsCatalogConnection(catalogType, catalogFactory);
    }
}
