/*
 * Supplies the option-specific hooks that the generic catalog connection calls: how to create an
 * empty OptionAssociationDTO and a typed array of a given size.
 */
package com.seldevel.ecx.resource.association.option.repository;

import com.seldevel.ecx.resource.association.option.persistence.OptionAssociationDTO;
import com.seldevel.ecx.resource.association.repository.catalog.AbstractCatalogConnection;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

public class OptionsCatalogConnection extends AbstractCatalogConnection<OptionAssociationDTO> {

    public OptionsCatalogConnection(String catalogType, CatalogFactory catalogFactory) {
        super(catalogType, catalogFactory);
    }

    @Override
    protected OptionAssociationDTO create() {
        return new OptionAssociationDTO();
    }

    @Override
    protected OptionAssociationDTO[] createArrayOfSize(int size) {
        return new OptionAssociationDTO[size];
    }
}
