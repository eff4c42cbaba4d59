/*
 * Jackson mix-in whose annotation maps the getElements list of storage profile resources to the
 * JSON key storageprofiles.
 */
package com.seldevel.ecx.api.spec.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageProfilesResourceNameMixin {
	@JsonProperty("storageprofiles")
	public List<StorageProfileResource> getElements();
}
