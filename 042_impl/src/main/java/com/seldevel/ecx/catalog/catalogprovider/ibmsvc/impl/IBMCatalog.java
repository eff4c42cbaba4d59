/*
 * Spring injects the application context through setApplicationContext, and each connect call
 * looks up the provider bean by its fixed name, initializes it and returns it. The context must be
 * set before connect, or myCtx is still null there. disconnect and initializeCatalog do nothing.
 */
package com.seldevel.ecx.catalog.catalogprovider.ibmsvc.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IBMCatalog implements Catalog, ApplicationContextAware {

    private ApplicationContext myCtx = null;
    private static final String CATALOG_IMPL_BEAN = "ibmCatalogProvider";

    @Override
    public DTOCatalogProvider connect(Map<String, Object> params) {
        final IBMCatalogProviderImpl catalogProvider = (IBMCatalogProviderImpl) myCtx.getBean(CATALOG_IMPL_BEAN);
        // The connect params are not passed on, so the provider is initialized with null.
        catalogProvider.init(null);
        return catalogProvider;
    }

    @Override
    public void disconnect(DTOCatalogProvider catalogProvider) {
    }

    @Override
    public void initializeCatalog() {
    }

    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        this.myCtx = ctx;
    }
}
