package com.seldevel.ecx.catalog.restore.storage.provider.repository;

import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.catalog.restore.storage.provider.mapping.id.SnapshotUniqueIdExtractor;
import com.seldevel.ecx.catalog.restore.storage.provider.mapping.id.StorageUniqueIdExtractor;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupAuthorizer;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupSession;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.CatalogBackupSessionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides the means to query for backup data stored as a Storage.
 */
@Component
public class CatalogBackupStorageRepository {

	private final StorageSessionFactory storageSessionFactory;
	private final CatalogBackupSessionFactory sessionFactory;
	private final CatalogBackupAuthorizer authorizer;
	
	/**
	 * Autowired constructor.
	 * 
	 * @param storageSessionFactory - the {@code StorageSessionFactory} object used to retrieve a {@code StorageSession}
	 *        instance
	 * @param sessionFactory - the {@code CatalogBackupSessionFactory} object used to retrieve an instance
	 *        of {@code CatalogBackupSession}
	 * @param authorizer - the {@code CatalogBackupAuthorizer} object used to verify that the current subject
	 *        has permissions to read storage
	 */
	@Autowired
	public CatalogBackupStorageRepository(StorageSessionFactory storageSessionFactory,
			CatalogBackupSessionFactory sessionFactory, CatalogBackupAuthorizer authorizer) {
		
		// All three are required; the authorizer is handed to every catalog backup session this
		// repository creates.
		this.storageSessionFactory = Objects.requireNonNull(storageSessionFactory);
		this.sessionFactory = Objects.requireNonNull(sessionFactory);
		this.authorizer = Objects.requireNonNull(authorizer);
	}

	/**
	 * Find all Storage entities.
	 * 
	 * @return a {@code List} of {@code Storage} objects
	 */
	public List<Storage> findAll() {
		// Asks for a storage session on every call; this class keeps no copy of the result.
		return storageSessionFactory.getStorageSession().getStorages();
	}

	/**
	 * Find a {@code Storage} entity by source ID.
	 * 
	 * @param sourceId - the Storage entity's source ID (will correspond to RestorePointSource ID)
	 * @return an {@code Optional} containing the Storage object
	 * @throws NullPointerException if sourceId is null
	 */
	public Optional<Storage> findBySourceId(String sourceId) {
		Objects.requireNonNull(sourceId);
		UniqueIdMapper<Storage> idMapper = new UniqueIdMapper<>(new StorageUniqueIdExtractor());

		// Does a linear scan over every storage; the first one whose "storage:<id>" form equals
		// sourceId wins, and an unknown ID gives empty.
		return findAll().stream()
				.filter(idMapper.matching(sourceId))
				.findFirst();
	}

	/**
	 * Find the {@link StorageSnapshot} objects of the Storage with the given source ID.
	 * 
	 * @param sourceId - the source ID (will correspond to the RestorePointSource ID)
	 * @return a {@code List} of {@code StorageSnapshot} objects, empty if no Storage matches the source ID
	 * @throws NullPointerException if sourceId is null
	 */
	public List<StorageSnapshot> findSnapshotsBySourceId(String sourceId) {
		Objects.requireNonNull(sourceId);
		StorageSession session = storageSessionFactory.getStorageSession();
		// The catalog backup session is created before the source is resolved, so it is built even
		// when no storage matches. findBySourceId fetches storages through its own session call.
		CatalogBackupSession catalogBackupSession = sessionFactory.createSession(session, authorizer);
		
		return findBySourceId(sourceId)
				.map(StorageObject::getId)
				.map(storageId -> catalogBackupSession.findSnapshotsByStorageId(storageId))
				.orElse(new ArrayList<StorageSnapshot>());
	}
	
	/**
	 * Find a {@link StorageSnapshot} by its source ID and restore point ID.
	 * 
	 * @param sourceId - the source ID (will correspond to the RestorePointSource ID)
	 * @param restorePointId - the snapshot ID (will correspond to the RestorePoint ID)
	 * @return an {@code Optional} matching the source ID and snapshot ID given
	 * @throws NullPointerException if either of the parameters are null
	 */
	public Optional<StorageSnapshot> findSnapshotBySourceIdAndRestorePointId(String sourceId, String restorePointId) {
		Objects.requireNonNull(sourceId);
		Objects.requireNonNull(restorePointId);

		UniqueIdMapper<StorageSnapshot> snapshotIdMapper = new UniqueIdMapper<>(new SnapshotUniqueIdExtractor());

		// Restore point IDs must have the "storage:<storage>-<server>-<volume>-<snapshot>" form.
		// Only snapshots of the matched storage are scanned, and the first match wins.
		return findSnapshotsBySourceId(sourceId).stream()
				.filter(snapshotIdMapper.matching(restorePointId))
				.findFirst();
	}
	
	@Deprecated
	public Optional<Storage> findByStorageId(long storageId) {
		// Any exception yields empty, including the NullPointerException that Optional.of raises
		// for a null storage.
		try {
			Storage storage = storageSessionFactory.getStorageSession().getStorage(String.valueOf(storageId));
			return Optional.of(storage);
		} catch (Exception e) {
			return Optional.empty();
		}
	}
}
