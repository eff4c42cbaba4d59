package com.seldevel.ecx.catalog.restore.provider;

import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;

import java.util.List;
import java.util.Optional;

/**
 * An interface that represents a type of provider that can contain
 * catalog data.
 * 
 */
public interface CatalogRestoreProvider {
	/**
	 * Property key for the provider name.
	 */
	String NAME_PROPERTY = "com.seldevel.ecx.catalog.restore.provider.name";
	
	/**
	 * Gets the name of the provider.
	 * 
	 * @return the name of the provider
	 */
	String getName();
	
	/**
	 * Finds all of the {@link RestorePointSource} instances underlying this provider.
	 * 
	 * @return all found sources
	 */
	List<RestorePointSource> findAllSources();
	
	/**
	 * Gets a specific {@link RestorePointSource} based on an ID.
	 * 
	 * @param id the ID of the source (unique within the provider)
	 * @return the source, if found
	 */
	Optional<RestorePointSource> findSourceById(String id);
	
	/**
	 * Kept alongside the ID-based lookups for callers that still match by type.
	 */
	@Deprecated
	boolean supportsType(String type);
	
	/**
	 * Looks up a source ID string from a numeric ID, if one exists.
	 */
	@Deprecated
	Optional<String> findSourceId(long id);
}
