/*
 * Declares the restore point source lookups: all sources, one source by id, and two deprecated
 * lookups, one by name and provider id and one by type.
 */
package com.seldevel.ecx.catalog.restore.service;

import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;

import java.util.List;
import java.util.Optional;

public interface CatalogRestoreService {
	public List<RestorePointSource> findAllSources();

	public Optional<RestorePointSource> findSourceById(String id);

	@Deprecated
	public Optional<String> findSourceId(String name, long providerId);

	@Deprecated
	public List<RestorePointSource> findAllSourcesByType(String type);
}
