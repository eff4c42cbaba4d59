/*
 * Adapts a DTOCatalogProvider to NameCatalogProvider. The underlying provider comes lazily from a
 * supplier on the first query and is cached for later calls. Each query passes on the type and
 * filter, leaves the remaining arguments null or zero, and casts the result list to provider DTOs.
 */
package com.seldevel.ecx.resource.association.name.catalog;

import com.seldevel.ecx.resource.association.AssociationCatalogManager;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;
import java.util.function.Supplier;

public class NameDtoCatalogProvider implements NameCatalogProvider {
  private final Supplier<DTOCatalogProvider> providerSupplier;
  private DTOCatalogProvider provider;
  
  public NameDtoCatalogProvider(Supplier<DTOCatalogProvider> supplier) {
    this.providerSupplier = supplier;
  }
  
  public NameDtoCatalogProvider(DTOCatalogProvider provider) {
    this.providerSupplier = () -> provider;
  }
  
  public static NameDtoCatalogProvider from(AssociationCatalogManager manager) {
    return new NameDtoCatalogProvider(manager::getCatalogProvider);
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<DTOProviderBase> query(DTOBase type, String filter) {
    initializeProvider();
    return (List<DTOProviderBase>) (List<?>) provider.query(type, filter, null, 0, 0, null);
  }

  /**
   * Synchronized so that concurrent first queries call the supplier once; if it returns null, it
   * is asked again on the next query.
   */
  private synchronized void initializeProvider() {
    if(provider == null) {
      provider = providerSupplier.get();
    }
  }
}
