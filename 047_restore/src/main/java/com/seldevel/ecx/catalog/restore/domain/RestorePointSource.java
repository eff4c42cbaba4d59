package com.seldevel.ecx.catalog.restore.domain;

import java.util.List;
import java.util.Optional;

/**
 * The source that a {@link RestorePoint} is fetched from.
 * 
 */
public interface RestorePointSource {
	String getId();
	String getName();
	String getType();
	/**
	 * Empty when the source has no explicit site.
	 */
	Optional<Long> getSiteId();
	
	/**
	 * Implementations may fetch on each call.
	 */
	List<RestorePoint> findAllRestorePoints();
	Optional<RestorePoint> findRestorePointById(String id);
	
	@Deprecated
	long getProviderId();
}
