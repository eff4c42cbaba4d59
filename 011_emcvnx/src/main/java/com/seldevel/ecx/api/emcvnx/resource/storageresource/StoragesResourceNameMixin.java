/*
 * Renames the collection's element list to "storageResources" when used as a Jackson mixin.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StoragesResourceNameMixin
{
	@JsonProperty("storageResources")
	public List<StorageResource> getElements();
}
