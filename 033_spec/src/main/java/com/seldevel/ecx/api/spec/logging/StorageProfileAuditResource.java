/*
 * Audit resource that identifies a storage profile by its name alone, built either from a
 * StorageProfile or from its persisted DTO.
 */
package com.seldevel.ecx.api.spec.logging;

import com.seldevel.ecx.serviceprovider.common.audit.logger.http.AuditResource;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;

public class StorageProfileAuditResource implements AuditResource {
	private final String name;

	public StorageProfileAuditResource(final String name) {
		this.name = name;
	}

	public static StorageProfileAuditResource from(StorageProfile storageProfile) {
		return new StorageProfileAuditResource(storageProfile.getName());
	}

	public static StorageProfileAuditResource from(StorageProfileDTO dto) {
		return new StorageProfileAuditResource(dto.getName());
	}

	public String getDisplayName() {
		// Uses the SLA policy wording, so a profile named "gold" displays as "SLA policy with name
		// gold".
		return "SLA policy with name " + this.name;
	}

	public String getName() {
		return this.name;
	}

}
