/*
 * Contract for a pluggable storage backend. It reports a display name and its supported storage
 * types, looks up registered storages by type and ID, site, or user and href, and registers,
 * updates and deletes them. Type strings select which of the provider's storage types an operation
 * targets.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCreationException;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface StorageProvider {

	/**
	 * Constant key string naming the provider-name property.
	 */
	String NAME_PROPERTY = "com.seldevel.ecx.serviceprovider.common.storage.provider.name";

	String getDisplayName();

	List<StorageType> getSupportedTypes();

	/**
	 * Lookup takes a numeric ID, while updateStorage and deleteStorage take the ID as a string.
	 */
	Optional<Storage> findStorageByTypeAndId(String type, long id);

	List<Storage> findAllStoragesBySite(Site site);

	List<Storage> findAllStoragesByTypeAndSite(String type, Site site);

	List<Storage> findAllStoragesByUserAndHref(UserContext userContext, String href);

	/**
	 * This is the only method in the interface declared to throw StorageCreationException.
	 */
	Storage registerStorage(String type, StorageCreateParams storageCreateParams) throws StorageCreationException;

	Storage updateStorage(String type, String id, StorageCreateParams storageCreateParams);

	void deleteStorage(String type, String id);

	List<Storage> findAllStoragesByType(String type);

	List<Storage> findAllStorages();

}
