/*
 * Declares a Jackson mixin signature that gives a getElements list of consistency group resources
 * the JSON name storageConsistencyGroups.
 */
package com.seldevel.ecx.api.storage.resource.consistencygroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageConsistencyGroupsResourceNameMixin {
	@JsonProperty(value = "storageConsistencyGroups")
	List<StorageConsistencyGroupResource> getElements();

}
