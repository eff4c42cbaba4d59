/*
 * Builds catalog-backed name repositories. The constructor wraps the given type and catalog
 * factory in one AssociationCatalogManager. Each createNameRepository call pairs a new
 * NameDtoCatalogProvider over that manager with the shared object mapper.
 */
package com.seldevel.ecx.resource.association.name.catalog;

import com.seldevel.ecx.resource.association.AssociationCatalogManager;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.name.NameRepositoryFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

public class CatalogNameRepositoryFactory implements NameRepositoryFactory {
  private final AssociationCatalogManager manager;
  private final SupportedObjectMapper mapper;
  
  @Autowired
  public CatalogNameRepositoryFactory(
      String type, CatalogFactory catalogFactory, SupportedObjectMapper mapper) {
    this.manager = new AssociationCatalogManager(type, catalogFactory);
    this.mapper = Objects.requireNonNull(mapper);
  }

  @Override
  public NameRepository createNameRepository() {
    // The provider does not take the catalog provider from the manager until its first query.
    NameDtoCatalogProvider nameProvider = NameDtoCatalogProvider.from(manager);
    return new CatalogNameRepository(nameProvider, mapper);
  }
}
