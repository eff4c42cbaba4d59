package com.syncsort.dp.xsb.catalog.catalogprovider.application;

import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.List;

/** The provider of the "application" catalog. */
public interface ApplicationCatalogProvider extends DTOCatalogProvider {

	/** Deletes the latest instances of the host's listed application objects (by key). */
	void deleteLatestInstancesForHost(String hostName, List<String> instancesToDelete);
}
