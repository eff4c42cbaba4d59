/*
 * Callback interface whose single method receives an action string together with the affected
 * storage profile DTO.
 */
package com.seldevel.ecx.api.spec.type;

import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;

public interface StorageProfileUpdatedCallback {
	public void storageProfileUpdated(String action, StorageProfileDTO storageProfileDTO);
}
