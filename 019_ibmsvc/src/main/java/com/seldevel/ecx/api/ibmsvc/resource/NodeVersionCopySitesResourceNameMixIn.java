package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mixed into CollectionResource so its elements serialise under "sites".
 */
public interface NodeVersionCopySitesResourceNameMixIn {
	@JsonProperty("sites")
	public List<NodeVersionCopySiteResource> getElements();
}
