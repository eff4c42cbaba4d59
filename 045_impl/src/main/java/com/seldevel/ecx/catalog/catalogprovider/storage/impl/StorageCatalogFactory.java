/*
 * Catalog factory that returns the single StorageCatalog given to setStorageCatalog, whatever
 * provider name and options are passed, and null until that setter has run.
 */
package com.seldevel.ecx.catalog.catalogprovider.storage.impl;

import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogInstanceFactory;

import java.util.Map;

public class StorageCatalogFactory  implements CatalogInstanceFactory {

private StorageCatalog storageCatalog;
	
	public void setStorageCatalog(StorageCatalog storageCatalog)
	{
		this.storageCatalog = storageCatalog;
	}
	public Catalog getCatalog(String providerName, Map<String, String> options) 
	{
		return storageCatalog;
	}
	
	

}
