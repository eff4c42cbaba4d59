/*
 * Jackson mix-in that publishes the partner collection's getElements() list under the JSON name
 * "partners".
 */
package com.seldevel.ecx.api.storage.resource.management.partner;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageManagementPartnerNameMixIn {
	@JsonProperty("partners")
	List<StorageManagementPartnerResource> getElements();
}
