/*
 * Jackson mix-in that serializes the collection's getElements property under the JSON name
 * "sites".
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class VersionCopySitesResourceNameMixIn {

	@JsonProperty("sites")
	abstract List<VersionCopySiteResource> getElements();
}
