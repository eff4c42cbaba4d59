/*
 * Spring-managed catalog entry point that hands out the performance catalog provider.
 * setApplicationContext stores the context, and connect then looks up the
 * performanceCatalogProvider bean, initializes it and returns it. The context must therefore be
 * set before connect is called. initializeCatalog and disconnect do nothing.
 */
package com.seldevel.ecx.catalog.catalogprovider.performance.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PerformanceCatalog implements Catalog,ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(PerformanceCatalog.class);
	private ApplicationContext myCtx = null;

	public void initializeCatalog() {
		
		
	}

	public DTOCatalogProvider connect(Map<String, Object> params) {
		logger.info("Connect: Application Catalog");
		// The bean is cast to the concrete provider class, so a bean of another type under this
		// name fails here with ClassCastException.
		PerformanceCatalogProviderImpl ac=(PerformanceCatalogProviderImpl) myCtx.getBean("performanceCatalogProvider");
		
		// The params given to connect are not forwarded; init always receives null.
		ac.init(null);
		return ac;
	
	
	}

	public void disconnect(DTOCatalogProvider catalogProvider) {
		
	}


	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.myCtx=ctx;
		
	}


}
