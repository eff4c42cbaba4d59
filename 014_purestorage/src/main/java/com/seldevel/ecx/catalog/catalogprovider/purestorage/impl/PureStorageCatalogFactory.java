/*
 * Returns the one injected catalog for every request, whatever catalogName and options are, and
 * returns null if setPureStorageCatalog was never called.
 */
package com.seldevel.ecx.catalog.catalogprovider.purestorage.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

/** Gives the "purestorage" catalog (found by CatalogFactory as the bean purestorageCatalogFactory). */
public class PureStorageCatalogFactory implements CatalogInstanceFactory {

	private PureStorageCatalog pureStorageCatalog;

	public void setPureStorageCatalog(PureStorageCatalog pureStorageCatalog) {
		this.pureStorageCatalog = pureStorageCatalog;
	}

	@Override
	public Catalog getCatalog(String catalogName, Map<String, String> options) {
		// Every caller gets this same instance.
		return pureStorageCatalog;
	}
}
