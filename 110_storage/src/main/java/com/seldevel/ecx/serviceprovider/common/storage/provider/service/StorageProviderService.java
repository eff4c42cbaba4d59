/*
 * Service-level facade for storages. It lists all supported storage types, finds storages by type
 * and ID, site or type, and registers, updates and deletes them by type. It also opens storage
 * sessions, including one tied to a catalog ID. Lookups by type and ID return an Optional rather
 * than signalling absence another way.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionCatalog;
import com.seldevel.ecx.serviceprovider.common.storage.provider.Site;
import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;

public interface StorageProviderService {
	List<StorageType> findAllSupportedTypes();

	Optional<Storage> findStorageByTypeAndId(String type, long id);

	List<Storage> findAllStoragesBySite(Site site);

	/**
	 * Parameters run type then site, the same order as
	 * StorageProvider.findAllStoragesByTypeAndSite, even though the method name puts site first.
	 */
	List<Storage> findAllStoragesBySiteAndType(String type, Site site);

	List<Storage> findAllStoragesByType(String type);

	List<Storage> findAllStorages();
	
	/**
	 * Deprecated. It filters by user and type, whereas StorageProvider's user lookup takes a user
	 * and an href.
	 */
	@Deprecated
	List<Storage> findAllStoragesByUserAndType(UserContext userContext, String type);

	/**
	 * Unlike StorageProvider.registerStorage, this declares no checked StorageCreationException.
	 */
	Storage registerStorage(String type, StorageCreateParams storageCreateParams);

	Storage updateStorage(String type, String id, StorageCreateParams storageCreateParams);

	void deleteStorage(String type, String id);

	StorageSession createSession();

	/**
	 * Unlike createSession, this takes a catalog ID and returns a StorageSessionCatalog.
	 */
	StorageSessionCatalog createCatalogSession(String catalogId);
}
