/*
 * Returns one injected catalog. getCatalog ignores its name and properties and gives back whatever
 * the setter stored, or null before the setter runs.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

/** 
 * The Catalog Factory
 */

public class FilesCatalogFactory implements CatalogInstanceFactory {
	FilesCatalog filesCatalog;
	
	public void setFilesCatalog(FilesCatalog fileCatalog) {
		filesCatalog = fileCatalog;
	}
	
	@Override
	public Catalog getCatalog(String catalogName, Map<String, String> props) {
		return filesCatalog;
	}
}
