package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mixed into CollectionResource so its elements serialise under "copies".
 */
public interface VersionCopysResourceNameMixIn {
	@JsonProperty("copies")
	public List<VersionCopyResource> getElements();
}
