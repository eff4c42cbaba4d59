/*
 * Jackson mix-in that publishes a collection's getElements() list under the JSON name "networks";
 * StorageManagementNetworksResource lists it in its @ECMixIn.
 */
package com.seldevel.ecx.api.storage.resource.management.netwrok;

import com.seldevel.ecx.api.storage.resource.management.preference.StorageManagementPreferenceResource;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageManagementNetworkNameMixIn {
	@JsonProperty("networks")
	List<StorageManagementPreferenceResource> getElements();
}
