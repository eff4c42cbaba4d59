/*
 * Hands back the one injected RecoveryVmwareCatalog for any catalog name or options. It returns
 * null if setRecoveryCatalog was never called.
 */
package com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

/** Gives the "recovery" catalog (found by CatalogFactory as the bean recoveryCatalogFactory). */
public class RecoveryVmwareCatalogFactory implements CatalogInstanceFactory {

	private RecoveryVmwareCatalog recoveryCatalog;

	public void setRecoveryCatalog(RecoveryVmwareCatalog recoveryCatalog) {
		this.recoveryCatalog = recoveryCatalog;
	}

	@Override
	public Catalog getCatalog(String catalogName, Map<String, String> options) {
		return recoveryCatalog;
	}
}
