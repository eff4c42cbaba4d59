/*
 * Supplies the association repositories for profile associations, each backed by the catalog. The
 * inherited factory calls createRepository with a type name, and each repository gets its catalog
 * connections from a new ProfilesCatalogConnectionFactory.
 */
package com.seldevel.ecx.resource.association.profile.repository;

import com.seldevel.ecx.resource.association.profile.persistence.ProfileAssociationDTO;
import com.seldevel.ecx.resource.association.repository.AssociationRepository;
import com.seldevel.ecx.resource.association.repository.cache.CachedAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.repository.catalog.CatalogAssociationRepository;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

import org.springframework.beans.factory.annotation.Autowired;

public class ProfilesAssociationRepositoryFactory extends CachedAssociationRepositoryFactory<ProfileAssociationDTO> {

    private final CatalogFactory catalogFactory;

    @Autowired
    public ProfilesAssociationRepositoryFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;
    }

    /**
     * Builds a catalog-backed repository for the given type; the shared CatalogFactory from the
     * constructor is handed to every repository this factory creates.
     */
    @Override
    protected AssociationRepository<ProfileAssociationDTO> createRepository(String type) {
        return new CatalogAssociationRepository<>(type, catalogFactory, new ProfilesCatalogConnectionFactory());
    }

}
