/*
 * Jackson mix-in that renames the collection's elements property to recoverypoints in JSON.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface RecoverypointsResourceNameMixIn {
	@JsonProperty("recoverypoints")
	public List<RecoverypointResource> getElements();
}
