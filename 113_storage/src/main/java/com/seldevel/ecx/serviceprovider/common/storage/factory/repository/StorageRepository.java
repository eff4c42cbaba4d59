/*
 * Declares the storage repository contract: registering, retrieving, updating, refreshing and
 * unregistering storages keyed by a string id, plus statistics, status, site and pool queries.
 * Failures surface as the checked exceptions in each signature.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageGetSshKeyRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RegistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UnregistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UpdateFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.store.StorageDescriptor;

import java.util.List;
import java.util.function.Predicate;

public interface StorageRepository {

	/**
	 * StorageExistsException in the signature covers a storage already registered.
	 */
	Storage register(StorageSaveRequest request)
			throws RegistrationFailedException, StorageExistsException;

	List<Storage> retrieveAll() throws RetrievalFailedException;

	/**
	 * Retrieve all storages for statistics update.
	 */
	List<Storage> retrieveAllForStatisticsUpdate() throws RetrievalFailedException;

	/**
	 * StorageNotFoundException is declared for an unknown id, separately from general retrieval
	 * failure.
	 */
	Storage retrieve(String id) throws StorageNotFoundException, RetrievalFailedException;

	/**
	 * Returns a Storage rather than void.
	 */
	Storage unregister(String id) throws UnregistrationFailedException, StorageNotFoundException;

	Storage update(String id, StorageSaveRequest request)
			throws StorageNotFoundException, UpdateFailedException;

	Storage refresh(String id) throws RetrievalFailedException, StorageNotFoundException;

	/**
	 * The predicate is applied to StorageDescriptor, not to the Storage it returns.
	 */
	List<Storage> getStoragesBy(Predicate<StorageDescriptor> filter)
			throws RetrievalFailedException;
	
	/**
	 * Both by-id updates declare StorageNotFoundException for an unknown id and return a Storage.
	 */
	Storage updateStatisticsById(String id, StorageStatistics statistics) throws StorageNotFoundException;

	Storage updateStatusById(String id, Storage.Status status) throws StorageNotFoundException;

	void updateDemoDelete(String nodeId);

	/**
	 * Returns a list from one request and, unlike register, declares no checked exceptions.
	 */
	List<Storage> registerMulti(StorageSaveRequest request);

	List<Storage> findAllBySiteId(final String siteId);

	String createApiKey(StorageSaveRequest request);

	StoragePool[] getStoragePools(final StorageSaveRequest request);

	/**
	 * Defaults to null, so implementations need not override it and callers must handle a null
	 * key.
	 */
	default StorageSshKey getStorageSshKey(StorageGetSshKeyRequest request) { return null; }
}
