/*
 * Gives out the hypervisor catalog provider bean from the stored Spring application context.
 * Spring must call setApplicationContext before connect, which fetches the bean by name,
 * initializes it with no parameters and returns it. Disconnecting and initializing the catalog do
 * nothing here.
 */
package com.seldevel.ecx.catalog.catalogprovider.hypervisor.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Hands out the hypervisor catalog provider bean. A disconnect takes no effect
 */
public class HypervisorCatalog implements Catalog, ApplicationContextAware {

	private ApplicationContext myCtx = null;
	
	private static final String CATALOG_IMPL_BEAN = "hypervisorCatalogProvider";


	public DTOCatalogProvider connect(Map<String, Object> parameters) {
		 // Lookup happens on every connect; a bean of another class under this name fails the cast
		 // with ClassCastException.
		 HypervisorCatalogProviderImpl catalogProvider = (HypervisorCatalogProviderImpl)myCtx.getBean(CATALOG_IMPL_BEAN);
		 catalogProvider.init(null);
		 return catalogProvider;
	}

	public void disconnect(DTOCatalogProvider catalogProvider) {
		
	}

	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.myCtx = ctx;
		
	}
	
	public void initializeCatalog(){}
}
