package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that names the collection's element list "hostvolumemaps" in JSON.
 */
public interface HostVolumeMapsResourceNameMixin {
	@JsonProperty("hostvolumemaps")
	public List<HostVolumeMapResource> getElements();
}
