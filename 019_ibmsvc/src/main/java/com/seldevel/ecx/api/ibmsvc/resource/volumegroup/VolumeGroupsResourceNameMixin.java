package com.seldevel.ecx.api.ibmsvc.resource.volumegroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that names the collection's element list "volumegroups" in JSON.
 */
public interface VolumeGroupsResourceNameMixin {
	@JsonProperty("volumegroups")
	public List<VolumeGroupResource> getElements();
}
