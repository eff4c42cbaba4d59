/*
 * Jackson mixin signature giving a host collection's getElements list the JSON key storageHosts.
 */
package com.seldevel.ecx.api.storage.resource.host;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageHostsResourceNameMixin {
	@JsonProperty(value = "storageHosts")
	List<StorageHostResource> getElements();

}
