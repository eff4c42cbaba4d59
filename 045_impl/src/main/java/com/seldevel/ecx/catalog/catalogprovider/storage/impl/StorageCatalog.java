/*
 * Hands out the storage catalog provider: connect fetches the bean named "storageCatalogProvider"
 * from the Spring context stored by setApplicationContext, initializes it and returns it.
 */
package com.seldevel.ecx.catalog.catalogprovider.storage.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class StorageCatalog implements Catalog, ApplicationContextAware {
	
	private ApplicationContext myCtx = null;
	private static final String CATALOG_IMPL_BEAN = "storageCatalogProvider";
	
	public DTOCatalogProvider connect(Map<String, Object> params) {
		// myCtx is set only by setApplicationContext, so connect must run after the context has
		// been injected; the cast throws ClassCastException if that bean is of another type.
		StorageCatalogProviderImpl catalogProvider = (StorageCatalogProviderImpl) myCtx.getBean(CATALOG_IMPL_BEAN);
		catalogProvider.init(null);
		return catalogProvider;
	}

	public void disconnect(DTOCatalogProvider catalogProvider) {
		
	}

	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.myCtx = ctx;
		
	}
	
	public void initializeCatalog(){
		
	    }

}
