/*
 * Returns a catalog provider bean taken from the Spring application context. Spring injects the
 * context through setApplicationContext. connect looks up the bean named
 * genericStorageCatalogProvider, initializes it and returns it. setApplicationContext must run
 * before connect, because until then myCtx is null.
 */
package com.seldevel.ecx.catalog.catalogprovider.genericstorage.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class GenericStorageCatalog implements Catalog, ApplicationContextAware {
	private ApplicationContext myCtx = null;
	private static final String CATALOG_IMPL_BEAN = "genericStorageCatalogProvider";

	public DTOCatalogProvider connect(Map<String, Object> params) {
		GenericStorageCatalogProviderImpl catalogProvider = (GenericStorageCatalogProviderImpl) myCtx
				.getBean(CATALOG_IMPL_BEAN);
		// The params map given to connect is not passed on, so init always receives null.
		catalogProvider.init(null);
		return catalogProvider;
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx)
			throws BeansException {
		this.myCtx = ctx;
	}

	public void initializeCatalog() {
	}

	@Override
	public void disconnect(DTOCatalogProvider catalogProvider) {
	}

}
