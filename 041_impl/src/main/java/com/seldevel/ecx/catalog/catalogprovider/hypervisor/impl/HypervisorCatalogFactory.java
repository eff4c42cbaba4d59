/*
 * Returns the one injected hypervisor catalog for any provider name and options; getCatalog yields
 * null until setHypervisorCatalog has been called.
 */
package com.seldevel.ecx.catalog.catalogprovider.hypervisor.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

public class HypervisorCatalogFactory implements CatalogInstanceFactory {

  private HypervisorCatalog hypervisorCatalog;

  public void setHypervisorCatalog(HypervisorCatalog hypervisorCatalog) {
    this.hypervisorCatalog = hypervisorCatalog;
  }

  @Override
  public Catalog getCatalog(String providerName, Map<String, String> options) {
    return hypervisorCatalog;
  }


}
