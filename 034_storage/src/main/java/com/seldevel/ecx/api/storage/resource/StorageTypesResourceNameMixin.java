/*
 * Gives the element list of a mixed-in collection the JSON key storageTypes.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageTypesResourceNameMixin {
	
	@JsonProperty(value="storageTypes")
	public List<StorageTypeResource> getElements();
}
