/*
 * Fetches snapshots for a restore-point source from the catalog backup storage repository and
 * turns each into a RestorePoint with the mapper, which receives both the source and the snapshot.
 * Both lookups wrap any exception from the repository or the mapper in a
 * RestorePointRetrievalException.
 */
package com.seldevel.ecx.catalog.restore.storage.provider.retrieval;

import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointRetriever;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.domain.error.RestorePointRetrievalException;
import com.seldevel.ecx.catalog.restore.storage.provider.mapping.SnapshotRestorePointMapper;
import com.seldevel.ecx.catalog.restore.storage.provider.repository.CatalogBackupStorageRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A {@link RestorePointRetriever} implementation to retrieve all restore points associated with a
 * source stored in the catalog.
 *
 */
@Component
public class StorageSessionRestorePointRetriever implements RestorePointRetriever {
	private final CatalogBackupStorageRepository repository;
	private final SnapshotRestorePointMapper mapper;
	
	@Autowired
	public StorageSessionRestorePointRetriever(final CatalogBackupStorageRepository repository,
			final SnapshotRestorePointMapper mapper) {
		// Null collaborators fail here at construction, so later calls never check them.
		this.repository = Objects.requireNonNull(repository);
		this.mapper = Objects.requireNonNull(mapper);
	}	
			
	@Override
	public List<RestorePoint> findAll(final RestorePointSource source) {
		// This check sits outside the try, so a null source surfaces as a NullPointerException,
		// not a retrieval exception.
		Objects.requireNonNull(source);
		try {
			// Mapping happens inside the try, so a mapper failure on any one snapshot aborts the
			// whole list.
			return repository.findSnapshotsBySourceId(source.getId())
				.stream()
				.map(snapshot -> mapper.toRestorePoint(source, snapshot))
				.collect(Collectors.toList());
		} catch (Exception e) {
			throw new RestorePointRetrievalException("An exception occurred while retrieving the available restore points.", e);
		}
	}

	@Override
	public Optional<RestorePoint> findById(final RestorePointSource source, final String id) {
		Objects.requireNonNull(source);
		Objects.requireNonNull(id);
	
		try {
			// An absent snapshot stays an empty Optional, and the mapper runs only when a snapshot
			// is found.
			return repository.findSnapshotBySourceIdAndRestorePointId(source.getId(), id)
				.map(snapshot -> mapper.toRestorePoint(source, snapshot));
		} catch (Exception e) {
			throw new RestorePointRetrievalException("An exception occurred while retrieving the desired restore point.", e);
		}
	}
}
