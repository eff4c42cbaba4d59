/*
 * Wraps another StorageSession and keeps a map from storage id to Storage, so repeated lookups do
 * not go back to the wrapped session. Reads fill the map lazily: getStorage caches single entries,
 * and the first getStorages call loads the full list, after which listings are served from the
 * map. Register, update, refresh and unregister call the wrapped session first and then adjust the
 * map to match its result. Server, volume, snapshot, LUN, consistency group and replication
 * lookups all start from getStorage and so reuse cached storages. Storage types, pools, SSH keys,
 * API keys and demo updates pass straight through.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageGetSshKeyRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSaveRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RegistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTypeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UnregistrationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.UpdateFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple cache decorator
 */
public class CachedStorageSessionDecorator implements StorageSession {

	private static final Logger logger = LoggerFactory.getLogger(CachedStorageSessionDecorator.class);

	/**
	 * Keyed by Storage.getId(). Every read and write of this map happens inside a synchronized
	 * method, so the object's monitor guards it.
	 */
	private final Map<String, Storage> cachedStorages = new HashMap<>();
	/**
	 * Turns true after the first full load in getStorages. Nothing in this class sets it back, so
	 * from then on full listings come only from the map.
	 */
	private final AtomicBoolean cachePopulated;
	private final StorageSession session;

	public CachedStorageSessionDecorator(StorageSession session) {
		super();
		this.session = session;
		this.cachePopulated = new AtomicBoolean(false);
	}

	@Override
	public synchronized void close() {
		// Only storages held in the map have their connections closed. A storage never fetched
		// through this decorator is not touched, and the entries stay in the map.
		for (Storage cachedStorage : cachedStorages.values()) {
			cachedStorage.closeConnections();
		}
	}

	@Override
	public List<StorageProviderFactoryDescription> getStorageTypes() {
		return session.getStorageTypes();
	}

	@Override
	public StorageProviderFactoryDescription getStorageType(String storageType) throws StorageTypeNotFoundException {
		return session.getStorageType(storageType);
	}

	@Override
	public List<Storage> getStorages(Predicate<? super Storage> filter) throws RetrievalFailedException {
		// Filtering runs on the list returned by getStorages(), so the first filtered call also
		// triggers the full load. The filter runs outside the monitor, on a copied list.
		return getStorages().stream().filter(filter).collect(Collectors.toList());
	}

	@Override
	public synchronized List<Storage> getStorages() throws RetrievalFailedException {
		if (cachePopulated.get()) {
			// A fresh ArrayList is returned, so callers can change it without touching the cache.
			return new ArrayList<>(cachedStorages.values());
		}
		// If this throws, the flag is still false and the next call tries the full load again.
		// Entries cached earlier by getStorage are not cleared. Fetched storages overwrite them by
		// id, and ids missing from the fresh list stay in the map.
		List<Storage> storages = session.getStorages();

		cachePopulated.set(true);
		return cacheAllStorages(storages);
	}

	public List<Storage> getUnregisteredStorages() throws RetrievalFailedException {
		return getStorages(Storage::isUnregistered);
	}

	@Override
	public synchronized Storage getStorage(String storageId) throws StorageNotFoundException, RetrievalFailedException {
		if (isStorageCached(storageId)) {
			return getCachedStorage(storageId);
		} else {
			// On a miss, the result is stored under its own getId(), not under the storageId
			// argument.
			return cacheStorage(session.getStorage(storageId));
		}
	}

	@Override
	public Storage registerStorage(StorageSaveRequest request) throws RegistrationFailedException, StorageExistsException {
		// Once the full load has happened, the new storage also appears in getStorages results,
		// because those are built from the map.
		return cacheStorage(session.registerStorage(request));
	}

	@Override
	public Storage updateStorage(String storageId, StorageSaveRequest request) throws StorageNotFoundException, UpdateFailedException {
		// The wrapped update runs first, so if it throws, the old cached entry is kept.
		Storage updatedStorage = session.updateStorage(storageId, request);
		// Dropping the entry under the given id means no stale entry survives even when the
		// updated storage reports a different id.
		removeFromCache(storageId);
		return cacheStorage(updatedStorage);
	}

	@Override
	public void unregisterStorage(String storageId) throws UnregistrationFailedException, StorageNotFoundException {
		// The demo update runs before unregistering. The map entry is removed only after both
		// calls return, so a failure in either leaves the storage cached.
		session.updateDemoUponDelete(storageId);
		session.unregisterStorage(storageId);
		removeFromCache(storageId);

	}

	// ///////////////////////////// utils methods //////////////////////
	// NOTE: these methods rely on the above core implementations and
	// caches

	@Override
	public StorageServer getStorageServer(String storageId, String serverId)
			throws StorageNotFoundException, RetrievalFailedException {
		// Going through getStorage means a cached storage is reused and a miss is cached for later
		// lookups.
		return getStorage(storageId).getStorageServer(serverId);
	}

	public List<StorageServer> getServersByStorageType(final String storageType) throws RetrievalFailedException {
		// Servers for each storage come from getAllServersForStorage. A storage whose servers fail
		// to load adds nothing to the list instead of failing the whole call.
		return getStoragesByType(storageType).stream().map(this::getAllServersForStorage).flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	/*
	 * Return empty list if no servers are available for this storage.
	 */
	private List<StorageServer> getAllServersForStorage(Storage storage) {
		List<StorageServer> servers = new ArrayList<StorageServer>();
		try {
			// The inner catch skips a single server that fails, so ids [a, b, c] with b failing
			// give a list of two. The outer catch covers failing to read the id list itself, which
			// gives an empty list. Both failures are only logged at info level.
			Stream.of(storage.getStorageServersIds()).forEach(id -> {
				try {
					servers.add(storage.getStorageServer(id));
				} catch (Exception e1) {
					logger.info("Failed to load storage servers for storage: " + storage.getName(), e1);
				}
			});
		} catch (Exception e) {
			logger.info("Failed to load storage servers for storage: " + storage.getName(), e);
		}

		return servers;
	}

	public List<StorageServer> getStorageServers(String storageId)
			throws StorageNotFoundException, RetrievalFailedException {
		return getAllServersForStorage(getStorage(storageId));
	}

	public StorageVolume getStorageVolume(String storageId, String serverId, String volumeId)
			throws StorageNotFoundException, StorageVolumeNotFoundException, RetrievalFailedException {
		return getStorageServer(storageId, serverId).getVolume(volumeId, null);
	}

	public StorageSnapshot getStorageSnapshot(String storageId, String serverId, String volumeId, String snapshotId)
			throws StorageNotFoundException, StorageVolumeNotFoundException, StorageSnapshotNotFoundException,
			RetrievalFailedException {
		return getStorageVolume(storageId, serverId, volumeId).getSnapshot(snapshotId);
	}

	public StorageLun getStorageLun(String storageId, String serverId, String volumeId, String lunId)
			throws StorageNotFoundException, StorageVolumeNotFoundException, RetrievalFailedException,
			StorageLunNotFoundException {
		return getStorageVolume(storageId, serverId, volumeId).getLun(lunId);
	}

	public StorageConsistencyGroup getStorageConsistencyGroup(String storageId, String serverId, String cgId)
			throws StorageNotFoundException, StorageConsistencyGroupNotFoundException, RetrievalFailedException {
		return getStorageServer(storageId, serverId).getConsistencyGroup(cgId);
	}

	public StorageReplicationGroup getStorageReplicationGroup(final String storageId, final String serverId,
			final String replicationId) throws StorageNotFoundException, RetrievalFailedException,
				StorageReplicationNotFoundException {
		// This decorator is passed as the session argument, so the server gets the caching session
		// rather than the wrapped one.
		return getStorageServer(storageId, serverId).getStorageReplicationGroup(replicationId, this);
	}

	@Override
	public Storage refreshStorage(String id) throws StorageNotFoundException, RetrievalFailedException {
		// The refreshed storage replaces the map entry with the same id. The full-load flag is
		// left as it is.
		return cacheStorage(session.refreshStorage(id));
	}

	public List<StorageServer> getServersByStorageTypeAndSiteId(String type, String siteId)
			throws RetrievalFailedException {
		return getStorages(new StorageTypeAndSiteIdFilter(type, siteId)).stream()
				.filter(s -> null != s)
				.map(this::getAllServersForStorage)
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}

	// ///////////////////// cache methods ////////////////////

	protected synchronized Map<String, Storage> cacheMappedStorages(Map<String, Storage> storages) {
		// putAll replaces entries that have equal keys. The argument map itself is returned, not
		// the cache.
		cachedStorages.putAll(storages);
		return storages;
	}

	protected synchronized List<Storage> cacheAllStorages(List<Storage> storages) {
		for (Storage storage : storages) {
			// Each storage goes through cacheStorage, so if two elements share an id, the later
			// one stays in the map.
			cacheStorage(storage);
		}
		return storages;
	}

	protected synchronized Storage cacheStorage(Storage storage) {
		// A null storage throws NullPointerException at getId(). An id already present has its
		// entry replaced.
		cachedStorages.put(storage.getId(), storage);
		return storage;
	}

	protected synchronized void removeFromCache(String storageId) {
		cachedStorages.remove(storageId);
	}

	protected synchronized boolean isStorageCached(String storageId) {
		return cachedStorages.containsKey(storageId);
	}

	protected synchronized boolean isStorageCached(Storage storage) {
		return cachedStorages.containsKey(storage.getId());
	}

	protected synchronized Storage getCachedStorage(String storageId) {
		return cachedStorages.get(storageId);
	}

	public List<Storage> getStoragesByType(final String type) throws RetrievalFailedException {
		return getStorages(new StorageTypeFilter(type));
	}

	@Override
	public void updateDemoUponDelete(String id) {
		session.updateDemoUponDelete(id);
	}

	@Override
	public List<Storage> registerMultiStorage(StorageSaveRequest request) throws RegistrationFailedException, StorageExistsException {
		// Every storage returned by the multi-registration is cached by its id.
		return cacheAllStorages(session.registerMultiStorage(request));
	}

	public List<Storage> findStoragesBySiteId(final String siteId) {
		// With a null siteId the predicate is false for every storage, so the result is empty.
		// Guava's Objects.equal is null-safe, so storages without a site id simply don't match.
		return getStorages(storage -> siteId != null && Objects.equal(storage.getSiteId(), siteId));
	}

	@Override
	public String createApiKey(StorageSaveRequest request) {
		return session.createApiKey(request);
	}

	@Override
	public StoragePool[] getStoragePools(StorageSaveRequest request) {
		return session.getStoragePools(request);
	}

	@Override
	public StorageSshKey getStorageSshKey(StorageGetSshKeyRequest request) {
		return session.getStorageSshKey(request);
	}
}
