package com.syncsort.dp.xsb.catalog.catalogprovider;

import java.util.Map;

/** Gives the catalog of one kind; registered with the {@link CatalogFactory} under the catalog's name. */
public interface CatalogInstanceFactory {

	Catalog getCatalog(String catalogName, Map<String, String> options);
}
