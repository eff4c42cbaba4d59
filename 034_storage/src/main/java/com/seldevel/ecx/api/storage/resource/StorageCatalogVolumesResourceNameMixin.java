/*
 * Mixin declaring that the collection's element list getter is serialized under the JSON name
 * storageVolumes.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageCatalogVolumesResourceNameMixin {

	@JsonProperty("storageVolumes")
	List<StorageCatalogVolumeResource> getElements();
}
