/*
 * Contract for one catalog step: run it and return stats, and name its object type.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import java.util.List;

public interface GetProviderObjects {
	public List<CatalogingStats> catalogProviderObject();
	public String getProviderObjectName();
}
