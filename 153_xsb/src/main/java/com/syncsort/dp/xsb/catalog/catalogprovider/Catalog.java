package com.syncsort.dp.xsb.catalog.catalogprovider;

import java.util.Map;

/** A named catalog: hands out its provider on connect. */
public interface Catalog {

	DTOCatalogProvider connect(Map<String, Object> parameters);

	void disconnect(DTOCatalogProvider catalogProvider);

	void initializeCatalog();
}
