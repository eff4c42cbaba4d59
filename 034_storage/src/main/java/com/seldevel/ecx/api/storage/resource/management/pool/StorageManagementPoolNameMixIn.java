/*
 * Jackson mix-in that exposes a collection's getElements list under the JSON property name pools.
 */
package com.seldevel.ecx.api.storage.resource.management.pool;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageManagementPoolNameMixIn {
	@JsonProperty("pools")
	List<StorageManagementPoolResource> getElements();
}
