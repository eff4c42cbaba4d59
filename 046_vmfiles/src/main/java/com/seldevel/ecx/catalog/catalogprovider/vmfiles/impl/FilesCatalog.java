package com.seldevel.ecx.catalog.catalogprovider.vmfiles.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class FilesCatalog implements Catalog, ApplicationContextAware {
	
	/**
	 * Spring sets this through setApplicationContext. It stays null until then, so connect must
	 * not run before the bean is wired.
	 */
	private ApplicationContext myCtx = null;
	
	private static final String CATALOG_IMPL_BEAN = "filesCatalogProvider";
	
	/**
	 * This method implements {@link ApplicationContextAware#setApplicationContext(ApplicationContext)}
	 * and will be invoked by spring when this BEAN is loaded .It allows us to obtain the "context" itself.
	 * It is used later for obtaining the catalog provider bean named by CATALOG_IMPL_BEAN.
	 */
	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.myCtx = ctx;
	}
	
	@Override
	public void initializeCatalog() {
	}

	@Override
	public DTOCatalogProvider connect(Map<String, Object> props) {
		// Looks up the provider by bean name on every connect. The cast fails if the bean named by
		// CATALOG_IMPL_BEAN is of another type.
		VmFileCatalogProviderImpl catalogProvider  = (VmFileCatalogProviderImpl)this.myCtx.getBean(CATALOG_IMPL_BEAN);
		// Runs init on every connect, so the provider has to accept being initialized more than
		// once.
		catalogProvider.init(null);
		return catalogProvider;
	}

	
	@Override
	public void disconnect(DTOCatalogProvider provider) {
	}

}
