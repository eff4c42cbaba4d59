package com.seldevel.ecx.api.emcvnx.resource.host;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Renames the 'elements' attribute of the collection to 'hosts' attribute
 * 
 */
public interface HostsResourceNameMixin {
	/**
	 * When applied as a mixin, this serializes the collection's elements under the key "hosts"
	 * instead of "elements".
	 */
	@JsonProperty(value = "hosts")
	List<HostResource> getElements();
}
