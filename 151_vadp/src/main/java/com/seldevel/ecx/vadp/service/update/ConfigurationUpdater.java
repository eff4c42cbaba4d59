package com.seldevel.ecx.vadp.service.update;

import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.domain.UpdatedRegisteredVadp;

/**
 * Changes the stored configuration of a VADP that is already registered.
 */
public interface ConfigurationUpdater {

	/**
	 * Update a registered vadp.
	 * 
	 * @param registeredId the id of the vadp to update
	 * @param request      the update request to use
	 * @return the updated registered vadp
	 */
	UpdatedRegisteredVadp update(long registeredId, UpdateRequest request);
}
