package com.seldevel.ecx.catalog.restore.storage.provider;

import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.provider.CatalogRestoreProvider;
import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.catalog.restore.storage.provider.mapping.StorageSourceMapper;
import com.seldevel.ecx.catalog.restore.storage.provider.mapping.id.StorageUniqueIdExtractor;
import com.seldevel.ecx.catalog.restore.storage.provider.repository.CatalogBackupStorageRepository;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Catalog restore provider implementation that provides backup data stored as
 * a {@link Storage} object.
 */
public class StoageCatalogRestoreProvider implements CatalogRestoreProvider {

	private final CatalogBackupStorageRepository repository;
	private final StorageSourceMapper mapper;

	/**
	 * Autowired constructor.
	 * 
	 * @param repository - the {@code CatalogBackupStorageRepository} used to
	 *        retrieve the stored backups
	 * @param mapper - the {@code StorageSourceMapper} used to map each Storage object to a source
	 */
	@Autowired
	public StoageCatalogRestoreProvider(CatalogBackupStorageRepository repository, StorageSourceMapper mapper) {
		// Both collaborators are required; a null fails construction with NullPointerException
		// instead of failing at first use.
		this.repository = Objects.requireNonNull(repository);
		this.mapper = Objects.requireNonNull(mapper);
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "Storage Catalog Restore Provider";
	}

	@Deprecated
	@Override
	public boolean supportsType(String type) {
		// Always false, so this provider never claims a type through this deprecated check.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public List<RestorePointSource> findAllSources() {
		// Yields one source per Storage, in the order the repository returns them; no storages
		// gives an empty list.
		return repository.findAll().stream()
				.map(mapper::toSource)
				.collect(Collectors.toList());
	}

	/** {@inheritDoc} */
	@Override
	public Optional<RestorePointSource> findSourceById(String id) {
		// The id must have the "storage:<storage ID>" form the mapper produces, e.g. "storage:5";
		// any other id yields empty.
		return repository.findBySourceId(id).map(mapper::toSource);
	}

	@Deprecated
	@Override
	public Optional<String> findSourceId(long providerId) {
		// Builds the same "storage:<id>" form as findAllSources, so IDs from both paths agree;
		// empty when the storage lookup fails.
		UniqueIdMapper<Storage> idMapper = new UniqueIdMapper<>(new StorageUniqueIdExtractor());
		return repository.findByStorageId(providerId).map(idMapper::toId);
	}

}
