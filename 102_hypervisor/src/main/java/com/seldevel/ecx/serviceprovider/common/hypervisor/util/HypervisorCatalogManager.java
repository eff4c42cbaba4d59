/*
 * Wraps one association catalog manager named "hypervisor", built from the injected catalog
 * factory. It hands out name repositories and supported-object mappers that share that single
 * manager. disconnect closes the manager, while objects created earlier still hold a reference to
 * it.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import com.seldevel.ecx.resource.association.AssociationCatalogManager;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.name.catalog.CatalogNameRepository;
import com.seldevel.ecx.resource.association.name.catalog.NameDtoCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

import org.springframework.beans.factory.annotation.Autowired;

public class HypervisorCatalogManager {
    private final AssociationCatalogManager manager;

    @Autowired
    public HypervisorCatalogManager(CatalogFactory catalogFactory) {
        manager = new AssociationCatalogManager(
                "hypervisor", catalogFactory);
    }

    /**
     * Each call builds a new name provider, repository and mapper, all backed by the shared
     * manager.
     */
    public NameRepository createNameRepository() {
        NameDtoCatalogProvider nameProvider = NameDtoCatalogProvider.from(manager);

        return new CatalogNameRepository(nameProvider, new HypervisorSupportedObjectMapper(manager));
    }

    public HypervisorSupportedObjectMapper createSupportedObjectMapper() {
        return new HypervisorSupportedObjectMapper(manager);
    }

	/**
	 * The cast throws ClassCastException if the manager's provider is not a BaseCatalogProvider.
	 */
	public BaseCatalogProvider getCatalogProvider() {
		return (BaseCatalogProvider) manager.getCatalogProvider();
	}

	public void disconnect() {
		manager.disconnect();	
	}
}
