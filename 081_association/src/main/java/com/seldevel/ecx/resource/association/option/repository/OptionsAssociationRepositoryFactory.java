/*
 * Builds the catalog-backed repositories that store option associations, one for each type the
 * base class asks for; the base class decides when createRepository is called. Each repository
 * gets the injected CatalogFactory and a new OptionsCatalogConnectionFactory, whose connections
 * create OptionAssociationDTO instances.
 */
package com.seldevel.ecx.resource.association.option.repository;

import com.seldevel.ecx.resource.association.option.persistence.OptionAssociationDTO;
import com.seldevel.ecx.resource.association.repository.AssociationRepository;
import com.seldevel.ecx.resource.association.repository.cache.CachedAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.repository.catalog.CatalogAssociationRepository;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

import org.springframework.beans.factory.annotation.Autowired;

public class OptionsAssociationRepositoryFactory extends CachedAssociationRepositoryFactory<OptionAssociationDTO> {

    /**
     * Set once by the constructor and handed to every repository this factory builds.
     */
    private final CatalogFactory catalogFactory;

    @Autowired
    public OptionsAssociationRepositoryFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;
    }

    @Override
    protected AssociationRepository<OptionAssociationDTO> createRepository(String type) {
        // The type selects the repository, while the catalog factory is the same for all
        // repositories built here.
        return new CatalogAssociationRepository<>(type, catalogFactory, new OptionsCatalogConnectionFactory());
    }
}
