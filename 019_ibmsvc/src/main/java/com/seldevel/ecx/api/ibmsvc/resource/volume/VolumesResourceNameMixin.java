package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that names the collection's element list "volumes" in JSON.
 */
public interface VolumesResourceNameMixin {
	@JsonProperty("volumes")
	public List<VolumeResource> getElements();
}
