/*
 * Jackson mix-in whose annotation publishes a collection's getElements result under the JSON name
 * "preferences".
 */
package com.seldevel.ecx.api.storage.resource.management.preference;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageManagementPreferenceNameMixIn {

	@JsonProperty("preferences")
	List<StorageManagementPreferenceResource> getElements();

}
