/*
 * Jackson mixin that serializes the collection's getElements list under the JSON name "sites".
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import com.seldevel.ecx.api.application.versioncopy.VersionCopySiteResource;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class VersionCopySitesResourceNameMixIn {

	@JsonProperty(value = "sites")
	abstract List<VersionCopySiteResource> getElements();

}
