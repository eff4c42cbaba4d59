/*
 * Catalog connection typed to ProfileAssociationDTO; the inherited connection logic calls these
 * hooks to make blank DTOs and arrays to fill.
 */
package com.seldevel.ecx.resource.association.profile.repository;

import com.seldevel.ecx.resource.association.profile.persistence.ProfileAssociationDTO;
import com.seldevel.ecx.resource.association.repository.catalog.AbstractCatalogConnection;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

public class ProfilesCatalogConnection extends AbstractCatalogConnection<ProfileAssociationDTO> {

    public ProfilesCatalogConnection(String type, CatalogFactory factory) {
        super(type, factory);
    }

    @Override
    protected ProfileAssociationDTO create() {
        return new ProfileAssociationDTO();
    }

    /**
     * Returns a typed array, because a generic base class cannot create an array of its type
     * parameter itself.
     */
    @Override
    protected ProfileAssociationDTO[] createArrayOfSize(int size) {
        return new ProfileAssociationDTO[size];
    }

}
