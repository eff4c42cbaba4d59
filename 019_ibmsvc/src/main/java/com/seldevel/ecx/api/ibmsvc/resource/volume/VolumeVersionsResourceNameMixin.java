package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that names the collection's element list "versions" in JSON.
 */
public interface VolumeVersionsResourceNameMixin {
	@JsonProperty("versions")
	public List<VolumeResource> getElements();
}
