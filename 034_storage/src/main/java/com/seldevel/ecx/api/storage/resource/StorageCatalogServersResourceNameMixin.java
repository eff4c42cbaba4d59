/*
 * Jackson mix-in that names the server collection's getElements "storageServers" in JSON.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageCatalogServersResourceNameMixin {
	@JsonProperty("storageServers")
	List<StorageCatalogServerResource> getElements();
}
