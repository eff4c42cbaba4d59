/*
 * One catalog step that catalogs its object type and returns per-type statistics.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import java.util.List;

public abstract interface GetProviderObjects {

	public abstract List<CatalogingStats> catalogProviderObject();

	public abstract String getProviderObjectName();
}
