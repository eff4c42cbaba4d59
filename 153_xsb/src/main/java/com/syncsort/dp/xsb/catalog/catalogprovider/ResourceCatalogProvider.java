package com.syncsort.dp.xsb.catalog.catalogprovider;

/**
 * Kind of catalog provider whose objects are resources of the server itself (such as the
 * performance catalog's resource summaries) rather than protected data.
 */
public interface ResourceCatalogProvider {
}
