/*
 * Always returns the single injected NetappCatalog and ignores the catalog name and options. It
 * returns null until setNetappCatalog has run.
 */
package com.syncsort.dp.xsb.catalog.catalogprovider.netapp.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

/** Gives the "netapp" catalog (found by CatalogFactory as the bean netappCatalogFactory). */
public class NetappCatalogFactory implements CatalogInstanceFactory {

	private NetappCatalog netappCatalog;

	public void setNetappCatalog(NetappCatalog netappCatalog) {
		this.netappCatalog = netappCatalog;
	}

	@Override
	public Catalog getCatalog(String catalogName, Map<String, String> options) {
		return netappCatalog;
	}
}
