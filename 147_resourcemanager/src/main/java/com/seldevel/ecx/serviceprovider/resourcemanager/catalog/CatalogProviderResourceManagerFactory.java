/*
 * Builds a catalog writer for a given resource manager. It connects to the "recovery" catalog,
 * then asks the Spring context for a "catalogResourceManager" bean constructed with the manager
 * and that connection. setApplicationContext must have run before getCatalogProvider, since the
 * lookup goes through the stored context.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager.catalog;

import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerTypeException;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Factory for creating catalog provider resource managers.
 *
 */
@Component
public class CatalogProviderResourceManagerFactory implements ApplicationContextAware {
    @Autowired
    CatalogFactory catalogFactory;

    private ApplicationContext applicationContext = null;

    /**
     * Gets a catalog provider from a resource manager.
     * @param resourceManager the resource manager
     * @return the corresponding catalog provider
     */
    public CatalogProviderResourceManager getCatalogProvider(ResourceManager resourceManager) {
        // The catalog is looked up and connected on every call, before the type is checked, so an
        // unsupported type still triggers the connect.
        DTOCatalogProvider catalogProvider = catalogFactory.getCatalog("recovery", null).connect(null);
        CatalogProviderResourceManager provider = null;
        // STORAGE and HYPERVISOR are handled the same way. Because the bean is prototype-scoped,
        // each getBean call with arguments yields a new instance bound to this manager.
        switch (resourceManager.getType()) {
        case STORAGE:
            provider = (CatalogProviderResourceManagerImpl)applicationContext.getBean("catalogResourceManager",
                    new Object[] {resourceManager, catalogProvider});
            break;
        case HYPERVISOR:
            provider = (CatalogProviderResourceManagerImpl)applicationContext.getBean("catalogResourceManager",
                    new Object[] {resourceManager, catalogProvider});
            break;
        default:
            // Any other manager type is rejected with ResourceManagerTypeException instead of
            // returning null.
            throw new ResourceManagerTypeException("Invalid catalog resource manager requested");
        }

        return provider;
    }

    /** {@inheritDoc} */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
