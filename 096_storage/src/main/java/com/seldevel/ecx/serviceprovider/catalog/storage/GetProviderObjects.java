package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;

import java.util.List;

/**
 * GET API from Provider to get objects from storage and catalog them.
 * 
 */
public interface GetProviderObjects {

	/**
	 * Gets specific provider object and persist it in catalog
	 * @throws StorageException - thrown if there is an error getting and persisting provider objects 
	 */
	List<CatalogingStats> catalogProviderObject() throws StorageException;
	
	/**
	 *  Returns provider object name
	 * @return provider object name
	 */
	String getProviderObjectName();
}
