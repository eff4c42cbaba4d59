/*
 * Connection factory that CatalogAssociationRepository calls to open a ProfilesCatalogConnection
 * for a catalog type. Each call returns a new connection object.
 */
package com.seldevel.ecx.resource.association.profile.repository;

import com.seldevel.ecx.resource.association.profile.persistence.ProfileAssociationDTO;
import com.seldevel.ecx.resource.association.repository.catalog.CatalogConnection;
import com.seldevel.ecx.resource.association.repository.catalog.CatalogConnectionFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

public class ProfilesCatalogConnectionFactory implements CatalogConnectionFactory<ProfileAssociationDTO> {

    @Override
    public CatalogConnection<ProfileAssociationDTO> createConnection(CatalogFactory factory, String catalogType) {
        return new ProfilesCatalogConnection(catalogType, factory);
    }

}
