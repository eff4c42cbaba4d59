/*
 * Mixin that renames a collection's element list to "pools" in JSON.
 */
package com.seldevel.ecx.api.emcvnx.resource.pool;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface PoolsResourceNameMixin {
	@JsonProperty("pools")
	public List<PoolResource> getElements();
}
