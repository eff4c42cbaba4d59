package com.seldevel.ecx.api.ibmsvc.resource.cluster;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that names the collection's element list "portips" in JSON.
 */
public interface PortIpsResourceNameMixin {
	@JsonProperty("portips")
	public List<PortIpResource> getElements();
}
