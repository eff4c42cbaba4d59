package com.syncsort.dp.xsb.catalog.catalogprovider;

/** Any provider of a catalog's objects. */
public interface CatalogProvider {
}
