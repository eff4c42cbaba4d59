/*
 * Connects callers of the netapp catalog to its provider bean. The Spring context arrives through
 * setApplicationContext. Each connect looks up the provider by bean name, calls init with no
 * parameters and returns it. The connect parameters are ignored.
 */
package com.syncsort.dp.xsb.catalog.catalogprovider.netapp.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** Hands out the netapp catalog provider bean, initialised; a disconnect has no effect. */
public class NetappCatalog implements Catalog, ApplicationContextAware {

	private static final String CATALOG_IMPL_BEAN = "netappCatalogProvider";

	private ApplicationContext ctx;

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.ctx = ctx;
	}

	@Override
	public DTOCatalogProvider connect(Map<String, Object> parameters) {
		// The lookup throws if the named bean is absent or is not a NetappCatalogProviderImpl.
		NetappCatalogProviderImpl provider = ctx.getBean(CATALOG_IMPL_BEAN, NetappCatalogProviderImpl.class);
		provider.init(null);
		return provider;
	}

	@Override
	public void disconnect(DTOCatalogProvider catalogProvider) {
	}

	@Override
	public void initializeCatalog() {
	}
}
