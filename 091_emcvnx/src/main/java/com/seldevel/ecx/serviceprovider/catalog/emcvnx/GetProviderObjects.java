package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import java.util.List;

/**
 * Interface implemented by handlers doing cataloging for a type of provider object for EMC VNX Array.
 */
public interface GetProviderObjects {

	/**
	 * This method would do cataloging for a provider object.
	 * @return list of {@link CatalogingStats} containing cataloging statistics for a provider object.
	 */
	public List<CatalogingStats> catalogProviderObject();
	
	/**
	 * Get provider object name.
	 * @return object name.
	 */
	public String getProviderObjectName();
}
