package com.syncsort.dp.xsb.catalog.catalogmanager;

import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Gives the stored-object operations of a catalog by the catalog's name. */
@Component
public class CatalogManager {

	@Autowired
	private CatalogFactory catalogFactory;

	/** The operations on the named catalog's objects; its provider must be a BaseCatalogProvider. */
	public CatalogOperations getCatalogProvider(String catalogName) {
		return ((BaseCatalogProvider) catalogFactory.getCatalog(catalogName, null).connect(null)).getCatalogOp();
	}
}
