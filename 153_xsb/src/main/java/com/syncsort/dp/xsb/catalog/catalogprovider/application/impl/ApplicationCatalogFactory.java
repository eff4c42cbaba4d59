/*
 * Returns the one injected ApplicationCatalog, whatever catalog name or options are asked for.
 * setApplicationCatalog must run first, or getCatalog returns null.
 */
package com.syncsort.dp.xsb.catalog.catalogprovider.application.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

/** Gives the "application" catalog (found by CatalogFactory as the bean applicationCatalogFactory). */
public class ApplicationCatalogFactory implements CatalogInstanceFactory {

	private ApplicationCatalog applicationCatalog;

	public void setApplicationCatalog(ApplicationCatalog applicationCatalog) {
		this.applicationCatalog = applicationCatalog;
	}

	@Override
	public Catalog getCatalog(String catalogName, Map<String, String> options) {
		return applicationCatalog;
	}
}
