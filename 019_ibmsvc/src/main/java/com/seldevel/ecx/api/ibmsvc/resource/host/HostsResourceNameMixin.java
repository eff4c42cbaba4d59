package com.seldevel.ecx.api.ibmsvc.resource.host;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that names the collection's element list "hosts" in JSON.
 */
public interface HostsResourceNameMixin {
	@JsonProperty("hosts")
	public List<HostResource> getElements();
}
