package com.seldevel.ecx.catalog.restore.domain;

import java.util.List;
import java.util.Optional;

/**
 * Represents a service that can fetch restore points from a 
 * {@link RestorePointSource}.
 * 
 */
public interface RestorePointRetriever {
	/**
	 * Finds all of the restore points from the specified {@link RestorePointSource}.
	 * 
	 * @param source the restore point source
	 * @return a list of all accessible {@link RestorePoint}
	 */
	List<RestorePoint> findAll(RestorePointSource source);
	
	/**
	 * Finds a restore point from the specified {@link RestorePointSource} based on an 
	 * ID.
	 * 
	 * @param source the source to query from
	 * @param id the ID of the restore point
	 * @return an {@link Optional} describing the restore point, if found
	 */
	Optional<RestorePoint> findById(RestorePointSource source, String id);
}
