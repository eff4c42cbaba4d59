/*
 * Hands the Spring-managed EMC VNX catalog provider to callers. Spring first injects the
 * application context through setApplicationContext, and each later connect call looks up the
 * provider bean by name, initializes it and returns it, so connect must not run before the context
 * is set.
 */
package com.seldevel.ecx.catalog.catalogprovider.emcvnx.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EMCVNXCatalog implements Catalog, ApplicationContextAware {

    private ApplicationContext myCtx = null;
    private static final String CATALOG_IMPL_BEAN = "emcvnxCatalogProvider";

    public DTOCatalogProvider connect(Map<String, Object> params) {

        // The map passed to connect is not used; the bean is fetched by its fixed name and cast to
        // the concrete provider class.
        final EMCVNXCatalogProviderImpl catalogProvider =
            (EMCVNXCatalogProviderImpl) myCtx.getBean(CATALOG_IMPL_BEAN);
        // The provider is initialized on every connect, always with a null parameter map.
        catalogProvider.init(null);

        return catalogProvider;
    }

    public void disconnect(DTOCatalogProvider catalogProvider) {
    }

    public void setApplicationContext(ApplicationContext ctx)
        throws BeansException {
        this.myCtx = ctx;
    }

	@Override
	public void initializeCatalog() {
	}

}
