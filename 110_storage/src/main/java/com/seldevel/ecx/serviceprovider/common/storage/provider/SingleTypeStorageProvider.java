/*
 * Adapts StorageProvider for a provider that serves a single kind of storage. Each type-qualified
 * operation here ignores its type argument and forwards to a type-free counterpart. Subclasses
 * implement the protected type-free abstract methods plus the interface methods left open, such as
 * findAllStoragesBySite and findAllStorages.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;

import java.util.List;

public abstract class SingleTypeStorageProvider implements StorageProvider {

	/**
	 * Returns whatever findAllStoragesBySite returns, for any type string, including null or one
	 * the provider does not list as supported.
	 */
	@Override
	public List<Storage> findAllStoragesByTypeAndSite(String type, Site site) {
		return findAllStoragesBySite(site);
	}

	@Override
	public Storage registerStorage(String type, StorageCreateParams storageCreateParams) {
		return registerStorage(storageCreateParams);
	}

	protected abstract Storage registerStorage(StorageCreateParams storageCreateParams);

	@Override
	public Storage updateStorage(String type, String id, StorageCreateParams storageCreateParams) {
		return updateStorage(id, storageCreateParams);
	}

	protected abstract Storage updateStorage(String id, StorageCreateParams storageCreateParams);

	@Override
	public void deleteStorage(String type, String id) {
		deleteStorage(id);
	}

	protected abstract void deleteStorage(String id);

	/**
	 * Because type is ignored, every call returns the full findAllStorages result.
	 */
	@Override
	public List<Storage> findAllStoragesByType(String type) {
		return findAllStorages();
	}

}
