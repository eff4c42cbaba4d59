/*
 * Factory that answers every getCatalog request with the performanceCatalog bean from its Spring
 * context, ignoring the provider name and options. setApplicationContext must run first, because
 * the context field starts as null.
 */
package com.seldevel.ecx.catalog.catalogprovider.performance.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PerformanceCatalogFactory implements
		CatalogInstanceFactory,ApplicationContextAware {

	private ApplicationContext myCtx = null;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.myCtx = applicationContext;

	}

	@Override
	public Catalog getCatalog(String providerName, Map<String, String> options) {
		PerformanceCatalog lac = (PerformanceCatalog) myCtx
				.getBean("performanceCatalog");
		return lac;
	}

}
